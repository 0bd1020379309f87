package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A callback interface to receive product details information.
 */
public interface ToastGbIapProductDetailsResponseListener {
    /**
     * The callback method to receive product details information.
     */
    void onProductDetailsResponse(
            @NonNull String storeName,
            @NonNull ToastGbIapResult result,
            @Nullable List<ToastGbIapProduct> productList,
            @Nullable List<ToastGbIapProduct> subscriptionList);
}
