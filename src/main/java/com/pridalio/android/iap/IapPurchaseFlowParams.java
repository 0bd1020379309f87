package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of a purchase flow.
 */
public class IapPurchaseFlowParams {

    /**
     * Only these two keys are serialized. Extras never appear in the JSON output.
     */
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    private final @NonNull String productId;
    private final @Nullable String developerPayload;
    private final @Nullable Map<String, String> extras;

    /**
     * The product ID is the only required value. The payload and extras may stay null.
     */
    private IapPurchaseFlowParams(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");

        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        // The built object holds the builder's own map. Later putExtra calls on the same builder
        // also show up in this object's getExtras.
        this.extras = builder.extras;
    }

    /**
     * Returns new {@link Builder} instance.
     *
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns developer payload.
     *
     * @return Developer payload.
     */
    public @Nullable String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Extra values.
     *
     * @return Extra values.
     */
    public @Nullable Map<String, String> getExtras() {
        // Returns the stored map itself, or null when no non-null extra was ever added.
        return extras;
    }

    /**
     * Returns product ID.
     *
     * @return Product ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns {@link JSONObject} instance.
     *
     * @return {@link JSONObject} instance.
     * @throws JSONException JSON error.
     */
    public @NonNull JSONObject toJsonObject() throws JSONException {
        // A null developer payload is omitted from the output.
        return new JSONObject().putOpt(KEY_PRODUCT_ID, productId)
                               .putOpt(KEY_DEVELOPER_PAYLOAD, developerPayload);
    }

    /**
     * Returns pretty printed JSON {@link String} instance.
     *
     * @return The pretty printed JSON {@link String} instance.
     */
    @Nullable
    public String toJsonPrettyString() {
        String jsonString = null;

        try {
            jsonString = this.toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Returns JSON {@link String} instance.
     *
     * @return The JSON {@link String} instance.
     */
    @Nullable
    public String toJsonString() {
        String jsonString = null;

        try {
            jsonString = this.toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public @NonNull String toString() {
        return "IapPurchaseFlowParams: " + this.toJsonPrettyString();
    }

    /**
     * The builder class for creating {@link IapPurchaseFlowParams} instance.
     */
    public static class Builder {

        /**
         * There is no explicit constructor, so this Builder can also be created directly, not only
         * through newBuilder().
         */
        private @Nullable String productId;
        private @Nullable String developerPayload;
        private @Nullable Map<String, String> extras;

        /**
         * Creates new {@link IapPurchaseFlowParams} instance with values of {@link Builder}.
         * @return New {@link IapPurchaseFlowParams} instance.
         */
        public IapPurchaseFlowParams build() {
            return new IapPurchaseFlowParams(this);
        }

        /**
         * Set developer payload.
         *
         * @param developerPayload A {@link String} who has any developer information.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Sets product ID to purchase.
         *
         * @param productId Product ID to purchase.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Adds the extra value. A null value is ignored.
         *
         * @param key The key.
         * @param value The value.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A null value is ignored. It neither adds an entry nor removes an earlier value
            // stored under the same key.
            if (value != null) {
                if (extras == null) {
                    // The map is created lazily, so getExtras stays null until the first non-null
                    // value is added.
                    extras = new HashMap<>();
                }

                // A repeated key replaces the earlier value.
                extras.put(key, value);
            }

            return this;
        }

    }

}
