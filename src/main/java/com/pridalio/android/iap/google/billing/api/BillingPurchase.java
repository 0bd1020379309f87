package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: the purchase JSON and its signature.
 */
public class BillingPurchase {

    @NonNull
    private final String purchaseData;
    @NonNull
    private final String signature;
    @NonNull
    private final JSONObject json;

    public BillingPurchase(@NonNull String purchaseData, @NonNull String signature) throws JSONException {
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

    @NonNull
    public String getPurchaseSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "BillingPurchase: " + purchaseData;
    }

    /**
     * The answer of a purchases query: a response code and the owned purchases.
     */
    public static class PurchasesResult {

        private final int responseCode;
        @Nullable
        private final List<BillingPurchase> purchases;

        public PurchasesResult(int responseCode, @Nullable List<BillingPurchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        @Nullable
        public List<BillingPurchase> getPurchases() {
            return purchases;
        }
    }
}
