// Stand-in for the Ongate SDK (not obtainable), not part of the product: a paid, not yet consumed purchase.
package com.nhn.android.ongate;

public class OngatePurchase {
    private final OngateProduct mProduct;
    private final String mPaymentSequence;
    private final String mUserId;
    private final String mPurchaseToken;

    OngatePurchase(OngateProduct product, String paymentSequence, String userId, String purchaseToken) {
        mProduct = product;
        mPaymentSequence = paymentSequence;
        mUserId = userId;
        mPurchaseToken = purchaseToken;
    }

    public String getProductId() {
        return mProduct.getProductId();
    }

    public long getProductSequence() {
        return mProduct.getProductSequence();
    }

    public String getPaymentSequence() {
        return mPaymentSequence;
    }

    public float getPrice() {
        return mProduct.getPrice();
    }

    public String getPriceCurrencyCode() {
        return mProduct.getPriceCurrencyCode();
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
