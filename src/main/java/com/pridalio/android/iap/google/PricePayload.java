package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Payload made for a purchase that came back without one: the price of the product's store
 * details and the current user.
 */
class PricePayload extends LegacyPurchasePayload {

    PricePayload(@NonNull String productType, @Nullable String userId, float price,
                 @NonNull String currency) {
        super(productType, userId, price, currency);
    }
}
