// Stand-in for the Ongate SDK (not obtainable), not part of the product: a product of the store's catalog.
package com.nhn.android.ongate;

public class OngateProduct {
    private final String mProductId;
    private final long mProductSequence;
    private final String mProductTitle;
    private final boolean mActivated;
    private final float mPrice;
    private final String mPriceCurrencyCode;

    public OngateProduct(String productId, long productSequence, String productTitle, boolean activated, float price, String priceCurrencyCode) {
        mProductId = productId;
        mProductSequence = productSequence;
        mProductTitle = productTitle;
        mActivated = activated;
        mPrice = price;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return mProductId;
    }

    public long getProductSequence() {
        return mProductSequence;
    }

    public String getProductTitle() {
        return mProductTitle;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public float getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
