package com.pridalio.android.push.internal;

/**
 * Code, message and cause of an error, as {@link com.pridalio.android.push.ToastPushException}
 * takes them.
 */
public interface PushErrorInfo {
    int getCode();

    String getMessage();

    Throwable getCause();
}
