/*
 * Base for GET requests to the billing API: subclasses supply only the URL, while this class fixes
 * the method, a null body, ten-second connect and read timeouts, and a header map carrying the app
 * key given at construction. toString and toJsonString render the URL and headers for debug
 * logging.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractGetRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT = 10 * 1000; // 10 seconds
    
    private static final int READ_TIMEOUT = 10 * 1000; // 10 seconds
    
    private final String appKey;
    
    AbstractGetRequest(@NonNull String appKey) {
        this.appKey = appKey;
    }
    
    @Nullable
    @Override
    public String getBody() {
        // GET requests send no body, so this always returns null.
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on each call, so a caller may modify the result without affecting
        // later requests.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        return headers;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url: ").append(getUrl()).append('\n');
        builder.append("headers: ").append(getHeaders());
        
        return builder.toString();
    }

    /**
     * <code>this</code> 의 정보를 {@link JSONObject}의 {@link JSONObject#toString(int)} 메소드를 이용하여 변환한다.<p/>
     * 디버그 용도로 사용하는 메소드이다.
     * 
     * @param indentSpaces how many spaces to indent for each new level of nesting.
     * @return <code>this<code> 에 대한 문자열
     * @see JSONObject#toString(int)
     */
    public String toJsonString(int indentSpaces) {
        // Stays null if JSON conversion throws, so callers can get null back; the stack trace is
        // printed instead of the exception being rethrown.
        String string = null;
        
        try {
            string = new JSONObject().putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return string;
    }
    
}
