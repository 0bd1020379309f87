/*
 * Declares the store-neutral purchase API: setup, the purchase flow and three queries, each
 * reporting through one of the nested listener interfaces. startSetup and the queries take a
 * listener per call. launchPurchaseFlow takes none, so its outcome reaches the caller only through
 * PurchasesUpdatedListener.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Store-neutral in-app purchase service. Each store's implementation runs its work in the
 * background and calls the listeners on the UI thread.
 */
public interface IapService {

    @UiThread
    void dispose();

    @Nullable
    String getUserId();

    void setUserId(@Nullable String userId);

    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Returns nothing and takes no listener; the results of the flow arrive as IapPurchaseResults
     * through PurchasesUpdatedListener.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    /**
     * Receives the outcome of every purchase flow, one result per purchase.
     */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    interface PurchasesResponseListener {
        /**
         * The purchase list is nullable, so a listener must check the result before reading it.
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }

    interface ProductDetailsResponseListener {
        /**
         * Products the store does not recognise come back apart from the details, in
         * invalidProducts.
         */
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetailsList,
                                      @Nullable List<IapProduct> invalidProducts);
    }

    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }
}
