/*
 * Base developer payload: holds the product type and an optional user and turns them into a JSON
 * object that subclasses extend through toJson. It offers Base64, compact and indented string
 * forms of that JSON. A payload can also be rebuilt from a JSON object, in which the product type
 * is required and the user optional.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Developer payload that a Play purchase carries: Base64 (no wrap) of a JSON object holding the
 * product type and the user who bought it. Subclasses add their own keys.
 */
class PurchasePayload {
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";

    @NonNull
    private final String productType;
    @Nullable
    private final String userId;

    PurchasePayload(@NonNull String productType, @Nullable String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        // getString throws JSONException if the product type is missing, so a payload without it
        // cannot be rebuilt.
        productType = json.getString(KEY_PRODUCT_TYPE);
        // The null fallback leaves userId null when the key is absent, instead of an empty string.
        userId = json.optString(KEY_USER_ID, null);
    }

    @NonNull
    String toBase64() throws JSONException {
        // getBytes uses the platform charset, which is UTF-8 on Android. NO_WRAP keeps the Base64
        // text on one line with no line breaks.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Subclasses start from super.toJson() and add their keys, as LegacyPurchasePayload does.
     * putOpt skips a null user, so that key is then absent.
     */
    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_USER_ID, userId);
    }

    @Nullable
    String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Prints the error and returns null instead of throwing, so toString in subclasses
            // never fails.
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    String getDescription() {
        try {
            // Indents by two spaces for reading; the compact form is in toJsonString.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    String getProductType() {
        return productType;
    }

    @Nullable
    String getUserId() {
        return userId;
    }
}
