package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

/**
 * A task to verify packages purchases.
 *
 * @see com.pridalio.android.iap.google.VerifyPurchaseTask
 */
class PackageVerifyPurchaseTask extends VerifyPurchaseTask<ReservedPurchasePayload> {

    /**
     * Creates a PackageVerifyPurchaseTask instance.
     *
     * @param store The GoogleBillingClient instance of the store
     * @param purchase The purchase from the Google Play Billing Library
     * @param payload The reserved purchase payload from the purchase
     */
    PackageVerifyPurchaseTask(@NonNull GoogleBillingClient store,
                              @NonNull BillingPurchase purchase, @NonNull ReservedPurchasePayload payload) {
        super(store, purchase, payload);
    }

    /**
     * Checks validity of an app key in the developer payload.
     *
     * @param store The GoogleBillingClient instance of the store
     * @param payload The purchase payload
     * @throws IapException with code 5 if the purchase was made with another app.
     */
    private void checkPackageName(@NonNull GoogleBillingClient store,
                                  @NonNull ReservedPurchasePayload payload) throws IapException {
        final String appKey = payload.getAppKey();
        // A null app key also fails this check, because equals(null) is false.
        if (!store.getAppKey().equals(appKey)) {
            final IapException e = new IapException(5,
                    String.format("Purchase made with another app (\"%s\").", appKey));
            reportFailure("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    IapPurchase fetchPurchase(@NonNull GoogleBillingClient store, @NonNull BillingPurchase purchase,
                              @NonNull ReservedPurchasePayload payload) throws IapException {
        // Runs before conversion, so a purchase made for another package is never turned into an
        // IapPurchase.
        checkPackageName(store, payload);

        // The payment sequence comes from the reserved payload, not from the Play purchase.
        return store.verifyPurchase(purchase, payload.getPaymentSeq());
    }
}
