/*
 * Checked exception that carries an IapResult. Every constructor funnels into the IapResult one,
 * building the result from a code, an explicit message or the code's stock description, and an
 * optional cause.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class IapException extends Exception {

    private static final long serialVersionUID = -5986015274432632336L;

    private final IapResult mResult;

    public IapException(int errorCode) {
        this(new IapResult(errorCode, IapResult.getErrorDescription(errorCode), null));
    }

    public IapException(int errorCode, @NonNull String message) {
        this(new IapResult(errorCode, message, null));
    }

    public IapException(int errorCode, @NonNull String message, @Nullable Throwable t) {
        this(new IapResult(errorCode, message, t));
    }

    public IapException(int errorCode, @Nullable Throwable t) {
        this(new IapResult(errorCode, IapResult.getErrorDescription(errorCode), t));
    }

    public IapException(@NonNull IapResult result) {
        // The message is the code and the message joined by a colon, so code 3 with "Timeout"
        // gives "3:Timeout"; the result's cause becomes the exception's cause.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    @NonNull
    public IapResult getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
