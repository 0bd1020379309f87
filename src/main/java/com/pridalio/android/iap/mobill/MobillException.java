/*
 * A checked exception that wraps a MobillResult, so callers of the synchronous client methods can
 * read its code, message and cause through getResult().
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MobillException extends Exception {
    private static final long serialVersionUID = 3909623645210498193L;

    @NonNull
    private final MobillResult mResult;

    MobillException(int responseCode, @Nullable String message) {
        this(new MobillResult(responseCode, message));
    }

    MobillException(int responseCode, @Nullable String message, @Nullable Throwable cause) {
        this(new MobillResult(responseCode, message, cause));
    }

    public MobillException(@NonNull MobillResult result) {
        // The exception message joins code and message with a colon: code 9 with message "x" gives
        // "9:x", and a null message prints as "null".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    @NonNull
    public MobillResult getResult() {
        return mResult;
    }
}
