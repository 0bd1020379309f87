package com.pridalio.android.push.ttia;

import android.support.annotation.NonNull;

import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.internal.PushErrorInfo;
import com.pridalio.android.push.util.ToStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 를 통해 가져온 result 를 나타내는 VO 클래스
 */
@SuppressWarnings("WeakerAccess")
public class ApiResult implements PushErrorInfo {
    private static final String TAG = ApiResult.class.getSimpleName();

    private boolean successful;
    private int resultCode;
    private String resultMessage;
    private Throwable cause;

    /**
     * {@link HttpResponse} 로부터 필요한 정보를 추출하여 result 를 생성합니다.
     *
     * @param response responsebody 에서 header 내용을 추출하기 위한 {@link HttpResponse}
     */
    public ApiResult(@NonNull HttpResponse response) {
        // The HTTP status is checked before the body is parsed. Codes -4 (HTTP error) and -3
        // (unparsable body) are made here, next to -1, -2 and -5 from PushApiClient.
        if (response.isSuccessful()) {
            String body = response.getBody();
            try {
                JSONObject obj = new JSONObject(body);
                JSONObject header = obj.getJSONObject("header");
                successful = header.getBoolean("isSuccessful");
                resultCode = header.getInt("resultCode");
                resultMessage = header.getString("resultMessage");
            } catch (JSONException e) {
                successful = false;
                resultCode = -3;
                resultMessage = e.getMessage();
                // cause is set only when the body cannot be parsed. In every other case it stays
                // null.
                cause = e;
            }
        } else {
            successful = false;
            resultCode = -4;
            resultMessage = ToStringUtils.httpErrorMessage(response);
        }
    }

    @Override
    public String toString() {
        return toJsonString(2);
    }

    public String toJsonString(int indentSpaces) {
        String string;
        try {
            JSONObject obj = new JSONObject()
                    .put("isSuccessful", successful)
                    .put("code", resultCode)
                    .put("message", resultMessage)
                    .put("cause", cause);
            // An indentSpaces of 0 or less gives compact single-line JSON. toString uses 2.
            string = indentSpaces > 0 ? obj.toString(indentSpaces) : obj.toString();
        } catch (JSONException e) {
            string = toFallbackString();
        }

        return string;
    }

    /**
     * API 호출이 성공하였는지 여부를 반환합니다.
     *
     * @return API 호출이 성공하였다면 {@code true} 를, 그렇지 않다면 {@code false} 를 반환합니다.
     */
    public boolean isSuccessful() {
        // Success depends only on resultCode being 0. A header with isSuccessful true and a
        // non-zero code still counts as a failure, and the successful field only appears in the
        // JSON output.
        return resultCode == 0;
    }

    /**
     * API 호출이 실패하였는지 여부를 반환합니다.
     *
     * @return API 호출이 실패하였다면 {@code true} 를, 그렇지 않다면 {@code false} 를 반환합니다.
     */
    public boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * API 호출에 대한 결과 코드 값을 반환합니다.
     *
     * @return API 호출에 대한 결과 코드 값을 반환합니다.
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * API 호출에 대한 결과 메시지를 반환합니다.
     *
     * @return API 호출에 대한 결과 메시지를 반환합니다.
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * {@link PushErrorInfo}: the result code.
     */
    @Override
    public int getCode() {
        return resultCode;
    }

    /**
     * {@link PushErrorInfo}: the result message.
     */
    @Override
    public String getMessage() {
        return resultMessage;
    }

    /**
     * API 호출시 발생한 예외를 반환합니다.
     *
     * @return API 호출시 발생한 예외를 반환합니다.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }

    /**
     * This string is built by hand rather than with JSONObject, so it cannot throw while handling
     * a JSONException.
     */
    public String toFallbackString() {
        return "{"
            + "\"isSuccessful\" : " + successful + ","
            + "\"code\" : " + resultCode + ","
            + "\"message\" : \"" + resultMessage + "\","
            + " \"cause\" : " + cause
            + "}";
    }

}
