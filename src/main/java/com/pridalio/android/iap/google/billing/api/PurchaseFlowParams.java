package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the store's purchase flow buys: the product, its type ("inapp" or "subs") and the developer
 * payload that the resulting purchase carries.
 */
public class PurchaseFlowParams {

    private final String productId;
    private final String productType;
    @Nullable
    private final String payload;

    private PurchaseFlowParams(@NonNull Builder builder) {
        this.productId = builder.productId;
        this.productType = builder.productType;
        this.payload = builder.payload;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getPayload() {
        return payload;
    }

    /**
     * The subscription this purchase replaces. Purchases here never replace one, so it is null.
     */
    @Nullable
    public String getOldSku() {
        return null;
    }

    public static class Builder {

        private String productId;
        private String productType;
        private String payload;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPayload(@Nullable String payload) {
            this.payload = payload;
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
