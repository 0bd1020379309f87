package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The purchase is nullable. Per its parameter description, it is supplied only when the purchase
 * succeeds.
 */
public interface ToastGbIapPurchaseResponseListener {

    /**
     * The callback method to receive the purchase information.
     *
     * @param storeName The name of the store.
     * @param result The status code of the purchase.
     * @param purchase The purchase information if it is successful.
     */
    void onPurchaseResponse(
            @NonNull String storeName,
            @NonNull ToastGbIapResult result,
            @Nullable ToastGbIapPurchase purchase);
}
