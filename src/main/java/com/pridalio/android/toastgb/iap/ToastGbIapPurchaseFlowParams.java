package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Input for starting a purchase. Only the product ID is required, and both payloads may stay null.
 */
public class ToastGbIapPurchaseFlowParams {

    @NonNull
    private String mProductId;

    @Nullable
    private String mDeveloperPayload;

    @Nullable
    private String mGamebasePayload;

    /**
     * The product ID goes through notNullOrEmpty, and both payloads are stored unchecked. There
     * are no setters, so the values are fixed once built.
     */
    private ToastGbIapPurchaseFlowParams(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.mProductId, "project id cannot be null or empty. ");

        mProductId = builder.mProductId;
        mDeveloperPayload = builder.mDeveloperPayload;
        mGamebasePayload = builder.mGamebasePayload;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The developer payload of the purchase.
     *
     * @return The developer payload of the purchase.
     *         {@code null} if you did not insert any developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * The Gamebase payload of the purchase.
     *
     * @return The Gamebase payload of the purchase.
     *         {@code null} if you did not insert any Gamebase payload.
     */
    @Nullable
    public String getGamebasePayload() {
        return mGamebasePayload;
    }

    /**
     * The product ID of the purchased product.
     *
     * @return The product ID of the purchased product.
     */
    @NonNull
    public String getProductId() {
        return mProductId;
    }

    public static class Builder {

        @Nullable private String mProductId;
        @Nullable private String mDeveloperPayload;
        @Nullable private String mGamebasePayload;

        /**
         * Private, so newBuilder() is the only way to get a builder.
         */
        private Builder() { }

        @NonNull
        public ToastGbIapPurchaseFlowParams build() {
            return new ToastGbIapPurchaseFlowParams(this);
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String value) {
            mDeveloperPayload = value;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(@Nullable String value) {
            mGamebasePayload = value;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String value) {
            mProductId = value;
            return this;
        }
    }
}
