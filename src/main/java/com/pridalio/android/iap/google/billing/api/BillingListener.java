package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Receives the purchases that the store reports after a purchase flow.
 */
public interface BillingListener {

    void handlePurchasesUpdated(int responseCode, @Nullable List<BillingPurchase> purchases);
}
