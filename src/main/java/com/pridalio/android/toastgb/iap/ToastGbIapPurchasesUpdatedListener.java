package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Each entry carries its own status and optional purchase, so one update can mix successes and
 * failures.
 */
public interface ToastGbIapPurchasesUpdatedListener {

    /**
     * The callback method to receive all purchase information.
     *
     * @param storeName The name of the store.
     * @param results The purchase information and the status code.
     */
    void onPurchasesUpdated(
            @NonNull String storeName,
            @NonNull List<ToastGbIapPurchaseResult> results);
}
