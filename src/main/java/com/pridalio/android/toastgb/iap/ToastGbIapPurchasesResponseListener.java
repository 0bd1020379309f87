package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A callback interface to receive all active purchase information.
 */
public interface ToastGbIapPurchasesResponseListener {
    /**
     * The callback method to receive all active purchases information.
     */
    void onPurchasesResponse(
            @NonNull String storeName,
            @NonNull ToastGbIapResult result,
            @Nullable List<ToastGbIapPurchase> purchases);
}
