/*
 * Product query built through its Builder: the setters collect the ids and the type, and build
 * hands the builder's list and type to the private constructor. The ids default to an empty list;
 * the type stays null unless set.
 */
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The products to ask the store about, and their type ("inapp" or "subs").
 */
public class BillingProductQuery {

    @NonNull
    private final List<String> productIds;
    private final String productType;

    private BillingProductQuery(@NonNull Builder builder) {
        // The query keeps the builder's list object, not a copy of it.
        this.productIds = builder.productIds;
        this.productType = builder.productType;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public List<String> getProductIds() {
        return productIds;
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {

        private List<String> productIds = new ArrayList<>();
        private String productType;

        public Builder setProductIds(@NonNull List<String> productIds) {
            // Copies the caller's list, so later changes to that list do not reach the builder or
            // a query built from it.
            this.productIds = new ArrayList<>(productIds);
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public BillingProductQuery build() {
            return new BillingProductQuery(this);
        }
    }
}
