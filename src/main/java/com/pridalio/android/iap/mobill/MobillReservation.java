/*
 * A read-only view of the server's reservation reply for a purchase: access token, payment
 * sequence, product id, store code and package name. Each value is read from the wrapped JSON
 * object on every call and is null when its key is absent or JSON null. Equality and hashing
 * compare the JSON text captured at construction.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillReservation {
    @NonNull
    private final String jsonString;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * The only constructor takes an already parsed object, so parse errors are left to the caller.
     * The object is kept as passed, not copied.
     */
    MobillReservation(@NonNull JSONObject jsonObject) {
        this.jsonString = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobillReservation reservation = (MobillReservation) o;
        return TextUtils.equals(jsonString, reservation.jsonString);
    }

    @Nullable
    public String getAccessToken() {
        return !jsonObject.isNull(KEY_ACCESS_TOKEN) ? jsonObject.optString(KEY_ACCESS_TOKEN, null) : null;
    }

    /* Package Name */
    @Nullable
    public String getPackageName() {
        // The package name is stored under appId and the store code under marketId, the same keys
        // MobillPurchase uses.
        return !jsonObject.isNull(KEY_APP_ID) ? jsonObject.optString(KEY_APP_ID, null) : null;
    }

    @Nullable
    public String getPaymentSequence() {
        return !jsonObject.isNull(KEY_PAYMENT_SEQ) ? jsonObject.optString(KEY_PAYMENT_SEQ, null) : null;
    }

    @Nullable
    public String getProductId() {
        return !jsonObject.isNull(KEY_PRODUCT_ID) ? jsonObject.optString(KEY_PRODUCT_ID, null) : null;
    }

    @Nullable
    public String getStoreCode() {
        return !jsonObject.isNull(KEY_MARKET_ID) ? jsonObject.optString(KEY_MARKET_ID, null) : null;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    /**
     * Returns null only when serialization throws.
     */
    @Nullable
    public String toJsonString(int indent) {
        String ret = null;

        try {
            ret = jsonObject.toString(indent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }


    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_MARKET_ID = "marketId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
}
