package com.pridalio.android.logger.api;

/**
 * A failed send; the code is one of the {@link LogResultItem} error codes.
 */
public class LoggingException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public LoggingException(int code, String message) {
        super(message);
        this.code = code;
    }

    public LoggingException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
