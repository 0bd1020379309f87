// Stand-in for the Ongate SDK (not obtainable), not part of the product: a result code with its message.
package com.nhn.android.ongate;

public class OngateResult {
    public static final int OK = 0;
    public static final int DEVELOPER_ERROR = 40001;
    public static final int PRODUCT_UNAVAILABLE = 40003;
    public static final int USER_ID_NOT_REGISTERED = 40004;
    public static final int INSUFFICIENT_CASH = 60001;

    private final int mCode;
    private final String mMessage;
    private final Throwable mCause;

    public OngateResult(int code, String message) {
        this(code, message, null);
    }

    public OngateResult(int code, String message, Throwable cause) {
        mCode = code;
        mMessage = message;
        mCause = cause;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getCause() {
        return mCause;
    }
}
