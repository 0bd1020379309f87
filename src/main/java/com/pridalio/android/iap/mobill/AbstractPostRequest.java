/*
 * Base for JSON POST requests to the billing API: subclasses supply the URL and the body text, and
 * this class fixes the method, ten-second timeouts and headers declaring a JSON content type plus
 * the app key. toString and toJsonString combine URL, headers and body for debug output.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractPostRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT = 10 * 1000; // 10 seconds
    
    private static final int READ_TIMEOUT = 10 * 1000; // 10 seconds

    private final String appKey;

    AbstractPostRequest(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // Rebuilt on every call; both entries are fixed apart from the app key captured in the
        // constructor.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        return headers;
    }
    
    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }
    
    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url: ").append(getUrl()).append('\n');
        builder.append("headers: ").append(getHeaders()).append('\n');
        builder.append("body: ").append(getBody());

        return builder.toString();
    }

    /**
     * <code>this</code> 의 정보를 {@link JSONObject}의 {@link JSONObject#toString(int)} 메소드를 이용하여 변환한다.<p/>
     * 디버그 용도로 사용하는 메소드이다.
     *
     * @param indentSpaces how many spaces to indent for each new level of nesting.
     * @return <code>this</code> 에 대한 문자열
     * @see JSONObject#toString(int)
     */
    public String toJsonString(int indentSpaces) {
        String string = null;

        try {
            // The body string is reparsed into a JSONObject so it nests as an object in the output
            // rather than as an escaped string; body text that is not a JSON object makes this
            // throw, and then null is returned after the stack trace is printed.
            string = new JSONObject().putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return string;
    }
    
}
