package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.internal.PushErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 에러코드와 에러정보를 포함한 Toast Push Exception Class.
 * </p>
 * 
 * @see com.pridalio.android.push.internal.PushErrorInfo
 */
public class ToastPushException extends RuntimeException {

    private static final long serialVersionUID = 3729221093592825924L;
    
    private final int mCode;
    
    private final String mOriginalMessage;

    /**
     * <p>
     * 에러코드와 정보를 전달받아 생성.
     * </p>
     * 
     * @param code 에러코드
     * @param message 에러정보
     */
    public ToastPushException(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * <p>
     * 에러코드, 정보와 원인을 전달받아 생성.
     * </p>
     * 
     * @param code 에러코드
     * @param message 에러정보
     * @param cause 에러가 발생한 원인
     */
    public ToastPushException(int code, @NonNull String message, @Nullable Throwable cause) {
        // The superclass message is prefixed with the code. For example, code 100 with "timeout"
        // gives getMessage() "100:timeout", while getOriginalMessage() stays "timeout".
        super(code + ":" + message, cause);
        mCode = code;
        mOriginalMessage = message;
    }

    /**
     * <p>
     * 에러코드와 에러를 발생시킨 원인을 전달받아 생성.
     * </p>
     * 
     * @param code 에러코드
     * @param cause 에러가 발생한 원인
     */
    public ToastPushException(int code, @NonNull Throwable cause) {
        // The message comes from the cause, so it is null when the cause carries no message.
        this(code, cause.getMessage(), cause);
    }

    /**
     * <p>
     * 에러정보 객체로부터 생성.
     * </p>
     * 
     * @param details 에러정보
     */
    public ToastPushException(PushErrorInfo details) {
        // Code, message and cause are all taken from the error info.
        this(details.getCode(), details.getMessage(), details.getCause());
    }

    /**
     * <p>
     * Return error code.
     * </p>
     * 
     * @return 에러코드
     */
    public int getCode() {
        return mCode;
    }

    /**
     * <p>
     * Return error message.
     * </p>
     * 
     * @return 에러정보
     */
    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    @Override
    public String toString() {
        String string;
        // Returns two-space indented JSON, or RuntimeException's own format if building the JSON
        // fails.
        try {
          JSONObject json = new JSONObject()
                .put("code", mCode)
                .put("message", getOriginalMessage())
                .put("cause", getCause());
          string = json.toString(2);
        } catch (JSONException e) {
          string = super.toString();
        }
        return string;
    }
}
