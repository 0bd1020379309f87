package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Adds the purchase, if any, to a result's code, message and cause.
 */
public class ToastGbIapPurchaseResult extends ToastGbIapResult {

    @Nullable
    private final ToastGbIapPurchase mPurchase;

    public ToastGbIapPurchaseResult(
            int code,
            @NonNull String message,
            @Nullable Throwable cause,
            @Nullable ToastGbIapPurchase purchase) {
        super(code, message, cause);
        mPurchase = purchase;
    }

    /**
     * Copies the code, message and cause out of an existing result and attaches the purchase,
     * which may be null.
     */
    public ToastGbIapPurchaseResult(
            @NonNull ToastGbIapResult result,
            @Nullable ToastGbIapPurchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    /**
     * The purchase information for the result.
     *
     * @return The purchase information for the result, or {@code null} if there is none.
     */
    @Nullable
    public ToastGbIapPurchase getPurchase() {
        return mPurchase;
    }
}
