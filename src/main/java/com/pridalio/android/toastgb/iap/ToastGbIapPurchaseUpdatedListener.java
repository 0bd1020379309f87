package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;

/**
 * Delivers a single purchase. The purchase itself, which may be null, is read from
 * result.getPurchase().
 */
public interface ToastGbIapPurchaseUpdatedListener {

    /**
     * The callback method to receive the purchase information.
     *
     * @param storeName The name of the store.
     * @param result The purchase information and the status code.
     */
    void onPurchaseUpdated(@NonNull String storeName, @NonNull ToastGbIapPurchaseResult result);
}
