/*
 * Holds a product type and a list of product IDs. The Builder collects both values, and build
 * checks that the type is neither null nor empty and that the list is not null; an empty list is
 * accepted. The public constructor does no checks. The getter returns the same list reference the
 * request was given.
 */
package com.pridalio.android.iap.onestore.client;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.List;

public class ProductRequest {

    @NonNull
    private final String productType;
    @NonNull
    private final List<String> productIds;

    public ProductRequest(@NonNull String productType, @NonNull List<String> productIds) {
        this.productType = productType;
        this.productIds = productIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public List<String> getProductIds() {
        return productIds;
    }

    public static class Builder {
        @Nullable
        private String productType;
        @Nullable
        private List<String> productIds;

        private Builder() {
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductIds(@NonNull List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        /**
         * Validates only on build, so the setters can be called in any order or more than once,
         * and the last value wins.
         */
        public ProductRequest build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNull(productIds, "Product ID list cannot be null.");
            return new ProductRequest(productType, productIds);
        }
    }
}
