package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class that contains the information of purchased item.
 */
public class IapPurchase {

    /**
     * These are the JSON keys used by toJsonObject. Extras have no key here and are never
     * serialized.
     */
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_PAYMENT_SEQUENCE = "paymentSequence";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_LINKED_PAYMENT_ID = "linkedPaymentId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PURCHASE_TYPE = "purchaseType";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_EXPIRY_TIME = "expiryTime";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * Purchase types for {@link Builder#setPurchaseType(String)}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseType {

        /**
         * Promotion type.
         */
        String PROMO = "Promo";

        /**
         * Test type.
         */
        String TEST = "Test";
    }

    /**
     * The fields marked NonNull are the ones the constructor passes through Validate. The Nullable
     * ones may stay unset and are then left out of the JSON.
     */
    private final @NonNull String storeCode;
    private final @Nullable String paymentId;
    private final @Nullable String originalPaymentId;
    private final @Nullable String linkedPaymentId;
    private final @NonNull String paymentSequence;
    private final @NonNull String productId;
    private final @NonNull String productSeq;
    private final @NonNull String productType;
    private final @NonNull String userId;
    /**
     * Price is a boxed Float so the builder can tell "never set" apart from 0. Only null is
     * checked. A zero or negative price is accepted as given.
     */
    private final @NonNull Float price;
    private final @NonNull String priceCurrencyCode;
    private final @NonNull String accessToken;
    private final @Nullable String purchaseType;
    /**
     * The times are boxed so that an unset value stays null. The getters then report 0, and
     * toJsonObject leaves the key out.
     */
    private final @Nullable Long purchaseTime;
    private final @Nullable Long expiryTime;
    private final @Nullable String developerPayload;
    /**
     * The map is stored by reference, not copied. Later changes made through the caller's map show
     * up in getExtra.
     */
    private final @Nullable Map<String, String> extras;

    /**
     * Every required field goes through Validate before any assignment. Price is checked only for
     * null; the string fields are also checked for emptiness.
     */
    private IapPurchase(@NonNull final Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        Validate.notNull(builder.price, "Price cannot be null.");
        Validate.notNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.linkedPaymentId = builder.linkedPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.extras = builder.extras;
    }

    /**
     * Returns new {@link Builder} instance.
     *
     * @return {@link Builder} instance.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns access token.
     *
     * @return Access token.
     */
    public @NonNull String getAccessToken() {
        return accessToken;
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
     * Returns expiry time, or 0 if not set.
     *
     * @return Expiry time.
     */
    public long getExpiryTime() {
        // An explicit 0 and an unset value both come back as 0, so callers cannot tell them apart.
        return (expiryTime != null ? expiryTime : 0);
    }

    /**
     * Returns extra value by key.
     *
     * @return extra value.
     */
    public @Nullable String getExtra(@NonNull String key) {
        // Returns null when no extras map was set, when the key is absent, or when the key maps to
        // null.
        return ((extras != null && extras.containsKey(key)) ? extras.get(key) : null);
    }

    /**
     * Returns linked payment ID.
     *
     * @return Linked payment ID.
     */
    public @Nullable String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    /**
     *  Returns original payment ID.
     *
     * @return Original payment ID.
     */
    public @Nullable String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * Returns payment ID.
     *
     * @return Payment ID.
     */
    public @Nullable String getPaymentId() {
        return paymentId;
    }

    /**
     * Returns payment sequence.
     *
     * @return Payment sequence.
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Returns price.
     *
     * @return Price.
     */
    public float getPrice() {
        // The unboxing relies on the constructor's null check on price.
        return price;
    }

    /**
     * Returns price currency code.
     *
     * @return Price currency code.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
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
     * Returns product sequence.
     *
     * @return Product sequence.
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * Returns product type.
     *
     * @return Product type.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns purchase time, or 0 if not set.
     *
     * @return Purchase time.
     */
    public long getPurchaseTime() {
        // An explicit 0 and an unset value both come back as 0.
        return (purchaseTime != null ? purchaseTime : 0);
    }

    /**
     * Returns purchase type.
     *
     * @return Purchase type.
     */
    public @Nullable String getPurchaseType() {
        return purchaseType;
    }

    /**
     * Returns store code.
     *
     * @return Store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Returns user ID.
     *
     * @return User ID.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Returns {@link JSONObject} instance.
     *
     * @return {@link JSONObject} instance.
     * @throws JSONException JSON error.
     */
    public @NonNull JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so unset optional fields are absent from the output rather
        // than written as JSON null. A NaN or infinite price makes org.json throw JSONException
        // here.
        return new JSONObject().putOpt(KEY_STORE_CODE, storeCode)
                               .putOpt(KEY_PAYMENT_ID, paymentId)
                               .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
                               .putOpt(KEY_ORIGINAL_PAYMENT_ID, originalPaymentId)
                               .putOpt(KEY_LINKED_PAYMENT_ID, linkedPaymentId)
                               .putOpt(KEY_PRODUCT_ID, productId)
                               .putOpt(KEY_PRODUCT_SEQ, productSeq)
                               .putOpt(KEY_PRODUCT_TYPE, productType)
                               .putOpt(KEY_USER_ID, userId)
                               .putOpt(KEY_PRICE, price)
                               .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
                               .putOpt(KEY_ACCESS_TOKEN, accessToken)
                               .putOpt(KEY_PURCHASE_TYPE, purchaseType)
                               .putOpt(KEY_PURCHASE_TIME, purchaseTime)
                               .putOpt(KEY_EXPIRY_TIME, expiryTime)
                               .putOpt(KEY_DEVELOPER_PAYLOAD, developerPayload);
    }

    /**
     * Returns pretty printed JSON {@link String} instance.
     *
     * @return The pretty printed JSON {@link String} instance.
     */
    @Nullable
    public String toJsonPrettyString() {
        // Returns null instead of throwing when serialization fails, for example on a NaN price.
        // The stack trace is only printed.
        String jsonString = null;

        try {
            // Indents nested levels by 2 spaces.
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
        // Prints every serialized field, the access token and user ID included. When serialization
        // fails, this reads "IapPurchase: null".
        return "IapPurchase: " + this.toJsonPrettyString();
    }

    /**
     * The builder class for creating {@link IapPurchase} instance.
     */
    public static class Builder {

        /**
         * All builder fields may be null. Required fields are enforced only when build() runs.
         */
        private @Nullable String storeCode;
        private @Nullable String paymentId;
        private @Nullable String originalPaymentId;
        private @Nullable String linkedPaymentId;
        private @Nullable String paymentSequence;
        private @Nullable String productId;
        private @Nullable String productSeq;
        private @Nullable String productType;
        private @Nullable String userId;
        private @Nullable Float price;
        private @Nullable String priceCurrencyCode;
        private @Nullable String accessToken;
        private @Nullable String purchaseType;
        private @Nullable Long purchaseTime;
        private @Nullable Long expiryTime;
        private @Nullable String developerPayload;
        private @Nullable Map<String, String> extras;

        /**
         * Private, so instances come only from IapPurchase.newBuilder().
         */
        private Builder() {
        }

        /**
         * Creates new {@link IapPurchase} instance with values of {@link Builder}.
         *
         * @return New {@link IapPurchase} instance.
         */
        public IapPurchase build() {
            // Each call makes a new IapPurchase. All instances built from one builder share the
            // same extras map.
            return new IapPurchase(this);
        }

        /**
         * Set access token.
         *
         * @param accessToken Access token.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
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
         * Set expiry time.
         *
         * @param expiryTime A expiry time.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setExpiryTime(long expiryTime) {
            // Boxes the value. Once set, the expiry time cannot return to unset, so getExpiryTime
            // no longer falls back to 0.
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * Set extras.
         *
         * @param extras The Extras {@link Map} instance.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Set linked payment ID.
         *
         * @param linkedPaymentId A linked payment ID.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        /**
         * Set original payment ID.
         *
         * @param originalPaymentId A original payment ID.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * Set payment ID.
         *
         * @param paymentId A payment ID.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * Set payment sequence.
         *
         * @param paymentSequence A payment sequence.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Set price.
         *
         * @param price Price.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPrice(float price) {
            // After this call, the null check on price in the constructor passes for any float
            // value.
            this.price = price;
            return this;
        }

        /**
         * Set price currency code.
         *
         * @param priceCurrencyCode Price currency code.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Set product ID.
         *
         * @param productId Product ID.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Set product sequence.
         *
         * @param productSeq Product sequence.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * Set product type.
         *
         * @param productType Product type.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Set purchase time.
         *
         * @param purchaseTime A purchase time.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * Set purchase type. {@link PurchaseType}
         *
         * @param purchaseType Purchase type.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPurchaseType(@Nullable String purchaseType) {
            // Any string is accepted. PurchaseType has only source retention, so its constants are
            // not checked at runtime.
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * Set store code.
         *
         * @param storeCode A store code.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Set user ID.
         *
         * @param userId A user ID.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

    }

}
