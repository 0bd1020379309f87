/*
 * An IapResult that may also carry an IapPurchase. Every constructor funnels into the
 * four-argument one, which hands code, message and cause to IapResult and stores the purchase.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The result of an action that may carry a purchase.
 *
 * @see #getCode()
 * @see #getMessage()
 */
public class IapPurchaseResult extends IapResult {

    private final @Nullable IapPurchase purchase;

    public IapPurchaseResult(int code, @NonNull String message, @Nullable IapPurchase purchase) {
        this(code, message, null, purchase);
    }

    /**
     * Package-private form for results with a cause but no purchase.
     */
    IapPurchaseResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this(code, message, cause, null);
    }

    IapPurchaseResult(int code, @NonNull String message, @Nullable Throwable cause, @Nullable IapPurchase purchase) {
        super(code, message, cause);

        this.purchase = purchase;
    }

    /**
     * Copies code, message and cause from the IapResult that the exception carries. No purchase is
     * attached.
     */
    public IapPurchaseResult(@NonNull IapException exception) {
        this(exception.getResult());
    }

    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    /**
     * Wraps an existing result, adding an optional purchase while keeping its code, message and
     * cause unchanged.
     */
    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    /**
     * Returns the purchase data.
     *
     * @return The purchase data.
     */
    public @Nullable IapPurchase getPurchase() {
        return purchase;
    }

}
