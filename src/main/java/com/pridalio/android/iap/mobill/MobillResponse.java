/*
 * Parses a raw server reply into a header, which decides success and carries the result code and
 * message, and an optional traceError object inside result that holds a finer error code and
 * message. All parsing happens in the constructor, so a reply without a header object fails there
 * with JSONException rather than at a later call.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {
    @NonNull
    private final String responseString;

    @NonNull
    private final JSONObject root;

    @NonNull
    private final JSONObject header;

    @Nullable
    private JSONObject traceError;

    MobillResponse(@NonNull String rawdata) throws JSONException {
        responseString = rawdata;

        root = new JSONObject(responseString);
        // getJSONObject throws if header is missing or is not an object. result, by contrast, is
        // optional, and traceError stays null when result is missing.
        header = root.getJSONObject(KEY_HEADER);

        final JSONObject result = root.optJSONObject(KEY_RESULT);
        if (result != null) {
            traceError = result.optJSONObject(KEY_TRACE_ERROR);
        }
    }

    @NonNull
    public JSONObject getJSONObject() {
        return root;
    }

    @Nullable
    public String toJsonString(int indent) {
        String ret = null;
        try {
            /*
             * Change to JSON object indentation.
             */
            ret = root.toString(indent);
        } catch (JSONException e) {
            // responseString should be valid json format.
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    @NonNull
    public String toString() {
        return responseString;
    }

    int resultCode() {
        // A missing or null resultCode maps to DEVELOPER_ERROR (9), so a header without a code
        // never counts as success.
        return !header.isNull(KEY_RESULT_CODE) ? header.optInt(KEY_RESULT_CODE, DEVELOPER_ERROR) : DEVELOPER_ERROR;
    }

    @Nullable
    String resultMessage() {
        return !header.isNull(KEY_RESULT_MESSAGE) ? header.optString(KEY_RESULT_MESSAGE, null) : null;
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    /**
     * There are three outcomes: 0 when there is no traceError object, -1 when the object exists
     * but its code is missing or null, and otherwise the code itself.
     */
    int traceErrorCode() {
        if (traceError != null) {
            return !traceError.isNull(KEY_CODE) ? traceError.optInt(KEY_CODE, -1) : -1;
        } else {
            return 0;
        }
    }

    @Nullable
    String traceErrorMessage() {
        return traceError != null && !traceError.isNull(KEY_MESSAGE) ? traceError.optString(KEY_MESSAGE, null) : null;
    }

    boolean isSuccessful() {
        // Both conditions must hold. resultCode 0 with isSuccessful absent gives false, because
        // optBoolean defaults to false, and isSuccessful true with a nonzero code also gives
        // false.
        return resultCode() == RESULT_OK && header.optBoolean(KEY_IS_SUCCESSFUL);
    }

    boolean isFailure() {
        return !isSuccessful();
    }


    /** 요청 성공 */
    private static final int RESULT_OK = 0x00000000;

    /** 로컬 개발자 실수 */
    private static final int DEVELOPER_ERROR = 0x00000009;
    
    private static final String KEY_HEADER = "header";
    private static final String KEY_RESULT = "result";
    private static final String KEY_IS_SUCCESSFUL = "isSuccessful";
    private static final String KEY_TRACE_ERROR = "traceError";

    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_RESULT_MESSAGE = "resultMessage";


    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
}
