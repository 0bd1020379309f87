/*
 * Holds the product id, type, name and an optional developer payload for one purchase, and is
 * immutable once created. The Builder collects the values in any order, and build checks the three
 * required ones before creating the instance. launchPurchaseFlow reads the values and sends an
 * empty string when the payload is null.
 */
package com.pridalio.android.iap.onestore.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * 결제를 위한 파라미터를 저장하는 클래스입니다.
 */
public class PurchaseParams {
    @NonNull
    private final String productId;

    @NonNull
    private final String productType;

    @NonNull
    private final String productName;

    /**
     * The only optional field; it may be null.
     */
    @Nullable
    private final String developerPayload;

    /**
     * This public constructor skips the Builder's checks, so values passed here are taken as they
     * are.
     */
    public PurchaseParams(@NonNull String productId, @NonNull String productType,
                          @NonNull String productName, @Nullable String developerPayload) {
        this.productId = productId;
        this.productType = productType;
        this.productName = productName;
        this.developerPayload = developerPayload;
    }

    /**
     * Entry point for building instances, since the Builder's constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Every field stays nullable until build, and each setter returns this so calls can be
     * chained.
     */
    public static class Builder {
        @Nullable
        private String productId;

        @Nullable
        private String productType;

        @Nullable
        private String productName;

        @Nullable
        private String developerPayload;

        private Builder() {
            // Empty
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Checks productId, productType and productName with Validate.notNullOrEmpty, in that
         * order, before creating the instance. developerPayload is not checked and may remain
         * null.
         */
        public PurchaseParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product name cannot be null or empty.");

            return new PurchaseParams(productId, productType, productName, developerPayload);
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }
    }
}
