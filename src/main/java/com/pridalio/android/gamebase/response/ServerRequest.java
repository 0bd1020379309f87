/*
 * Collects the three sections of a gateway request in separate maps and writes them as one JSON
 * object when sent. The constructor fills the fixed header fields, including the transaction id
 * from WebSocketRequest. WebSocketClient uses the same id to pair the server's answer with this
 * request's callback.
 */
package com.pridalio.android.gamebase.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * A gateway request: {"header":{productId, apiId, version, transactionId, appId, accessToken?, ...},
 * "parameter":{...}, "payload":{...}}. The server answers with a header carrying the same
 * transactionId (see ServerResponse).
 */
public class ServerRequest extends WebSocketRequest {
    /**
     * HashMaps keep no key order, so the field order of the written JSON is not fixed.
     */
    private final Map<String, Object> header = new HashMap<>();
    private final Map<String, Object> parameter = new HashMap<>();
    private final Map<String, Object> payload = new HashMap<>();

    public ServerRequest(@NonNull String productId, @NonNull String apiId, String apiVersion, String appId,
                         @Nullable String accessToken, int maxRetry) {
        super(maxRetry);
        header.put("productId", productId);
        header.put("apiId", apiId);
        header.put("version", apiVersion);
        // Overwriting transactionId later through putHeader would make the header disagree with
        // getTransactionId, and the answer would no longer reach this request's callback.
        header.put("transactionId", getTransactionId());
        header.put("appId", appId);
        // A null token leaves the key out instead of writing a null value.
        if (accessToken != null) {
            header.put("accessToken", accessToken);
        }
    }

    public void putHeader(String key, Object value) {
        header.put(key, value);
    }

    public void putParameter(String key, Object value) {
        parameter.put(key, value);
    }

    public void putPayload(String key, Object value) {
        payload.put(key, value);
    }

    /**
     * This method and the next two only forward to putHeader, putParameter and putPayload.
     */
    public void setSocketHeaderValue(String key, String value) {
        putHeader(key, value);
    }

    public void putRequestData(String key, String value) {
        putParameter(key, value);
    }

    public void addBody(String key, Object value) {
        putPayload(key, value);
    }

    @Override
    public String toJsonString() {
        Map<String, Object> request = new HashMap<>();
        request.put("header", header);
        request.put("parameter", parameter);
        request.put("payload", payload);
        // org.json, as the SDK's other JSON bodies: Gson writes the requests' anonymous
        // (double-brace) maps as null.
        try {
            return JsonUtil.toJSONString(request);
        } catch (JSONException e) {
            // Wrapped as an unchecked exception so callers such as WebSocketClient.send need no
            // catch.
            throw new IllegalArgumentException(e);
        }
    }
}
