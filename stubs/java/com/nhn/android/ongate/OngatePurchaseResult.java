// Stand-in for the Ongate SDK (not obtainable), not part of the product: the result of a purchase flow.
package com.nhn.android.ongate;

public class OngatePurchaseResult extends OngateResult {
    private final OngatePurchase mPurchase;

    public OngatePurchaseResult(int code, String message, OngatePurchase purchase) {
        super(code, message);
        mPurchase = purchase;
    }

    public OngatePurchase getPurchase() {
        return mPurchase;
    }
}
