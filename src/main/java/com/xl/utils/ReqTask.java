/*
 * Runs one HTTP call on an AsyncTask worker thread and passes the reply to a Delegate. The
 * constructor only stores the target, method and arguments. doInBackground turns the arguments
 * into one URL-encoded string with encode, then either appends it to the URL or writes it as the
 * body. It reads the reply into memory and returns it. onPostExecute then passes that string to
 * the delegate. Every error path, thrown or HTTP, ends as an empty string rather than an
 * exception.
 */
package com.xl.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request to the game's server, made off the main thread. The arguments go in the query
 * string (GET) or as a form body (POST), URL-encoded. The delegate gets the reply's body on the
 * main thread, or "" when the request fails.
 */
public class ReqTask extends AsyncTask<Void, Void, String> {
    /**
     * Called from onPostExecute, so an empty reply and a failed request reach it as the same ""
     * value.
     */
    public interface Delegate {
        void execute(String result);
    }

    private final Delegate delegate;
    private final Map<String, String> args;
    private final String url;
    /**
     * Compared case-insensitively with "POST"; any other value, null included, sends a GET.
     */
    private final String method;

    public ReqTask(Delegate delegate, Map<String, String> args, String url, String method) {
        this.delegate = delegate;
        this.args = args;
        this.url = url;
        this.method = method;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(args);
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && query.length() > 0) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            // A timeout throws, so it lands in the catch and yields "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // Output must be enabled before getOutputStream, and writing the body is what
                // sends the POST; with no args the body is empty.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // For statuses of 400 and up, getInputStream throws, so the error stream is read
            // instead; that stream can be null, hence the check below.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // The error body is read but dropped; only the status is logged, against the URL
            // without its query.
            if (conn.getResponseCode() >= 400) {
                Log.e("ReqTask", url + " -> " + conn.getResponseCode());
                return "";
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("ReqTask", url + " failed", e);
            return "";
        } finally {
            // Runs on success, HTTP error and exception alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null delegate makes the call fire-and-forget.
        if (delegate != null) {
            delegate.execute(result);
        }
    }

    /**
     * Joins key=value pairs with "&" in the map's iteration order, encoding each part as UTF-8; a
     * null value gives "key=". Anything thrown here is caught in doInBackground and turned into
     * "".
     */
    private static String encode(Map<String, String> args) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
