package com.pridalio.android.iap.mobill;

import android.support.annotation.Nullable;

/**
 * API 호출 과정이 정상적으로 종료하지 않을 때 호출되는 Exception
 */
public class MobillTraceException extends Exception {

    /**
     * In order to preserve backward compatibility in serialization.
     */
    private static final long serialVersionUID = -844212758034114198L;

    /**
     * Constructor
     *
     * @param responseCode API의 응답 코드
     * @param message API의 응답 메시지
     */
    MobillTraceException(int responseCode, @Nullable String message) {
        this(responseCode, message, null);
    }

    /**
     * Constructor
     *
     * @param responseCode API의 응답 코드
     * @param message API의 응답 메시지
     * @param cause Throwable
     */
    MobillTraceException(int responseCode, @Nullable String message, @Nullable Throwable cause) {
        // The message is always the code, a colon and the message: code 500 with "error" gives
        // "500:error", and a null message gives "500:null".
        super(responseCode + ":" + message, cause);
    }
}
