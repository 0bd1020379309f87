package com.pridalio.android.iap.onestore.client.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ONE store purchase: the purchase JSON as the store signed it, and its signature.
 */
public class PurchaseData {

    @NonNull
    private final String purchaseData;
    @NonNull
    private final String signature;
    @NonNull
    private final JSONObject json;

    public PurchaseData(@NonNull String purchaseData, @NonNull String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.json = new JSONObject(purchaseData);
    }

    /**
     * The order id.
     */
    @Nullable
    public String getPaymentId() {
        return json.optString("orderId", null);
    }

    @Nullable
    public String getProductId() {
        return json.optString("productId", null);
    }

    @Nullable
    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    @Nullable
    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    /**
     * The raw purchase JSON, sent to the server as the receipt.
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * The purchase JSON, indented for the audit log.
     */
    @NonNull
    public String getReceipt() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return purchaseData;
        }
    }

    @NonNull
    public String getPurchaseSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData: " + purchaseData;
    }
}
