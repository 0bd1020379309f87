/*
 * Verification step for a Google purchase that has no reservation. fetchPurchase implements the
 * superclass hook by sending the payload's price, currency and user to the client's
 * verifyPurchase. process returns whatever the inherited runVerification gives, blocking on a
 * worker thread.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

/**
 * Verifies a purchase that has no reservation with the price, currency and user of its payload.
 */
class LegacyPurchaseProcessor extends VerifyPurchaseTask<LegacyPurchasePayload> {

    LegacyPurchaseProcessor(@NonNull GoogleBillingClient store, @NonNull BillingPurchase purchase,
                            @NonNull LegacyPurchasePayload payload) {
        super(store, purchase, payload);
    }

    @NonNull
    @Override
    IapPurchase fetchPurchase(@NonNull GoogleBillingClient store, @NonNull BillingPurchase purchase,
                              @NonNull LegacyPurchasePayload payload) throws IapException {
        // Any IapException from verifyPurchase reaches the caller unchanged.
        return store.verifyPurchase(purchase, payload.getPrice(), payload.getCurrency(), payload.getUserId());
    }

    @NonNull
    @WorkerThread
    IapPurchase process() throws IapException {
        // Blocks until verification ends; an IapException from it propagates.
        return runVerification();
    }
}
