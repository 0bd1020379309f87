/*
 * Sends one HTTP request over HttpURLConnection and fills in a response object of the caller's
 * chosen class. The one-argument execute passes DefaultHttpResponse to the generic execute. The
 * generic execute first builds the response reflectively, then sets up the connection from the
 * request and writes any body. It then copies the status code, reason phrase and body into the
 * response. readFully drains whichever stream the status picks, and every call blocks on network
 * I/O.
 */
package com.pridalio.android.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} and returns the response. Any HTTP status is returned as a
 * response (with its code, reason phrase and body); only a failed exchange throws.
 */
public final class HttpClient {

    private HttpClient() {
    }

    @NonNull
    @WorkerThread
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, DefaultHttpResponse.class);
    }

    @NonNull
    @WorkerThread
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request,
                                                      @NonNull Class<T> responseClass) throws IOException {
        T response;
        try {
            // The class needs a no-argument constructor that can be called from here, or the
            // reflective failure becomes an IllegalArgumentException before any connection is
            // opened.
            response = responseClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + responseClass.getName(), e);
        }

        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(false);
            Map<String, String> headers = request.getHeaders();
            // A null header map sends no extra headers rather than failing.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            // A null body writes nothing. An empty string still turns on output and sends a
            // zero-length body.
            if (body != null) {
                connection.setDoOutput(true);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The fixed length comes from the UTF-8 bytes, not the characters: "é" is one
                // character but two bytes, so a length taken from the string would cut the body
                // short.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            // The exchange happens here. A network failure throws IOException out of execute, and
            // the finally block still disconnects.
            int code = connection.getResponseCode();
            response.setCode(code);
            response.setMessage(connection.getResponseMessage());
            // For 400 and above, HttpURLConnection's getInputStream throws, so the body comes from
            // the error stream. That stream can be null, and then the body is null. A 404 reads
            // the error stream; a 200 reads the input stream.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setBody(in != null ? readFully(in) : null);
            return response;
        } finally {
            // Runs after success and after every exception, so each call releases its own
            // connection.
            connection.disconnect();
        }
    }

    /**
     * Collects 4096-byte chunks until end of stream and decodes them once at the end, so a
     * multi-byte UTF-8 character split across two reads still decodes correctly. The
     * try-with-resources closes the stream.
     */
    private static String readFully(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
