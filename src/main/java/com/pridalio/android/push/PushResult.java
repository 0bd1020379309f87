/*
 * Immutable outcome handed to every push callback: an int code, a message and an optional cause.
 * isSuccess looks only at the code, and isFailure is its exact negation, so one result is never
 * both. toString renders the fields as JSON indented by two spaces, falling back to Object's form
 * if building the JSON throws.
 */
package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Push API 호출 결과. 코드 0은 성공, 그 외는 실패.
 * </p>
 *
 * <p>
 * 0 OK, 100 NOT_INITIALIZE, 101 PROVIDER_SDK_ERROR, 102 USER_ID_NOT_REGISTERED,
 * 103 UNSUPPORTED_PUSH_TYPE, 104 API_SERVER_ERROR, 105 TOKEN_NOT_REGISTERED
 * </p>
 */
public class PushResult {

    private final int code;

    private final String message;

    @Nullable
    private final Throwable cause;

    public PushResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public PushResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @NonNull
    public static PushResult newSuccess() {
        return new PushResult(0, "SUCCESS");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        String string;
        try {
            // Putting a null cause removes the key, so a result without a cause prints only code
            // and message. A cause is written as its toString text.
            JSONObject json = new JSONObject()
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause);
            string = json.toString(2);
        } catch (JSONException e) {
            // The fallback keeps toString from throwing whatever the field values are.
            string = super.toString();
        }
        return string;
    }
}
