/*
 * Extends the base payload JSON with price and currency. LegacyPurchaseProcessor reads both back
 * through the getters to verify a purchase that has no reservation.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of a purchase made without a reservation: the server verifies it by price, currency and
 * user.
 */
class LegacyPurchasePayload extends PurchasePayload {
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";

    private final float price;
    @NonNull
    private final String currency;

    LegacyPurchasePayload(@NonNull String productType, @Nullable String userId, float price,
                          @NonNull String currency) {
        super(productType, userId);
        this.price = price;
        this.currency = currency;
    }

    @NonNull
    @Override
    public String toString() {
        // toJsonString yields null on a JSON failure, so this can read "LegacyPurchasePayload:
        // null".
        return "LegacyPurchasePayload: " + toJsonString();
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // put always writes the price, even 0. putOpt leaves the currency key out if the value is
        // null instead of throwing.
        return super.toJson().put(KEY_PRICE, price).putOpt(KEY_CURRENCY, currency);
    }

    float getPrice() {
        return price;
    }

    @NonNull
    String getCurrency() {
        return currency;
    }
}
