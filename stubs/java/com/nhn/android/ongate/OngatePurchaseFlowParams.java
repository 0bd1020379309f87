// Stand-in for the Ongate SDK (not obtainable), not part of the product: what to buy.
package com.nhn.android.ongate;

public class OngatePurchaseFlowParams {
    private final String mProductId;

    private OngatePurchaseFlowParams(String productId) {
        mProductId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return mProductId;
    }

    public static class Builder {
        private String mProductId;

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        public OngatePurchaseFlowParams build() {
            return new OngatePurchaseFlowParams(mProductId);
        }
    }
}
