/*
 * Reports a product details query: a response code and the details list, which may be null.
 */
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

import java.util.List;

public interface SkuDetailsListener {

    void onSkuDetailsResponse(int responseCode, @Nullable List<BillingProductDetails> productDetails);
}
