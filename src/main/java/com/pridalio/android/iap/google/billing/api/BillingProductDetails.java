/*
 * Wraps the store's product JSON and reads each field from it on demand. Missing string fields
 * come back as null and a missing price as 0.
 */
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a store product (SKU), read from the store's JSON.
 */
public class BillingProductDetails {

    @NonNull
    private final JSONObject json;

    public BillingProductDetails(@NonNull String jsonDetails) throws JSONException {
        // Throws JSONException if the text is not a JSON object, so no instance exists without
        // parsed JSON.
        this.json = new JSONObject(jsonDetails);
    }

    @Nullable
    public String getProductId() {
        // The null default makes a missing key return null, not an empty string; the other string
        // getters work the same way.
        return json.optString("productId", null);
    }

    @Nullable
    public String getTitle() {
        return json.optString("title", null);
    }

    @Nullable
    public String getDescription() {
        return json.optString("description", null);
    }

    public long getPriceMicros() {
        // Price in micros, millionths of the currency unit: 1990000 is 1.99. optLong gives 0 if
        // the key is missing or not a number.
        return json.optLong("price_amount_micros");
    }

    @Nullable
    public String getCurrencyCode() {
        return json.optString("price_currency_code", null);
    }

    /**
     * The price formatted for display, with its currency sign.
     */
    @Nullable
    public String getLocalizedPrice() {
        return json.optString("price", null);
    }

    @Nullable
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod", null);
    }

    @Nullable
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod", null);
    }

    @Override
    public String toString() {
        return "BillingProductDetails: " + json;
    }
}
