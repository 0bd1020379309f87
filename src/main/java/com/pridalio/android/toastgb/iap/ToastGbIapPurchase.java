package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.toastgb.iap.annotation.ToastGbOngateName;
import com.pridalio.android.toastgb.iap.annotation.ToastGbToastName;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record that can only be made through Builder. The private constructor checks the
 * required fields before any are assigned.
 */
public class ToastGbIapPurchase {

    @NonNull
    private final String mStoreCode;

    @NonNull
    @ToastGbOngateName("marketItemId")
    @ToastGbToastName("productId")
    private final String mProductId;

    @NonNull
    private final String mProductSeq;

    @NonNull
    @ToastGbToastName("productType")
    private final String mProductType;

    @Nullable
    @ToastGbToastName("paymentId")
    private final String mPaymentId;

    @Nullable
    @ToastGbToastName("originalPaymentId")
    private final String mOriginalPaymentId;

    @Nullable
    private final String mLinkedPaymentId;

    @NonNull
    @ToastGbOngateName("paymentSeq")
    @ToastGbToastName("paymentSequence")
    private final String mPaymentSequence;

    @Nullable
    @ToastGbToastName("purchaseType")
    private final String mPurchaseType;

    @ToastGbOngateName("price")
    @ToastGbToastName("price")
    private final float mPrice;

    @NonNull
    @ToastGbOngateName("currency")
    @ToastGbToastName("priceCurrencyCode")
    private final String mPriceCurrencyCode;

    @NonNull
    @ToastGbToastName("userId")
    private final String mUserId;

    @NonNull
    @ToastGbOngateName("purchaseToken")
    @ToastGbToastName("accessToken")
    private final String mAccessToken;

    @ToastGbToastName("purchaseTime")
    private final long mPurchaseTime;

    @ToastGbToastName("expiryTime")
    private final long mExpiryTime;

    @Nullable
    private final String mGamebasePayload;

    @Nullable
    private final String mDeveloperPayload;

    /**
     * Store code, payment sequence, product ID, product sequence, product type, user ID and access
     * token go through notNullOrEmpty. The currency code only goes through notNull, so an empty
     * string passes.
     */
    private ToastGbIapPurchase(@NonNull Builder builder) {
        // The checks run in this order, so the first missing field decides which message is
        // reported.
        Validate.notNullOrEmpty(builder.mStoreCode, "Store Code cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mPaymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mProductId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mProductSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.mProductType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mUserId, "User ID cannot be null or empty.");
        Validate.notNull(builder.mPriceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.mAccessToken, "Access token cannot be null.");

        mStoreCode = builder.mStoreCode;

        mProductId = builder.mProductId;
        mProductSeq = builder.mProductSeq;
        mProductType = builder.mProductType;

        mPaymentId = builder.mPaymentId;
        mOriginalPaymentId = builder.mOriginalPaymentId;
        mLinkedPaymentId = builder.mLinkedPaymentId;
        mPaymentSequence = builder.mPaymentSequence;
        mPurchaseType = builder.mPurchaseType;
        mPrice = builder.mPrice;
        mPriceCurrencyCode = builder.mPriceCurrencyCode;

        mUserId = builder.mUserId;
        mAccessToken = builder.mAccessToken;
        mPurchaseTime = builder.mPurchaseTime;
        mExpiryTime = builder.mExpiryTime;

        mGamebasePayload = builder.mGamebasePayload;
        mDeveloperPayload = builder.mDeveloperPayload;
    }

    /**
     * The access token of the purchase.
     *
     * @return The access token of the purchase.
     */
    @NonNull
    public String getAccessToken() {
        return mAccessToken;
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
     * The expiry time for the purchased item.
     *
     * @return The expiry time for the purchased item.
     */
    public long getExpiryTime() {
        return mExpiryTime;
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
     * The linked payment ID of the purchase.
     *
     * @return The linked payment ID of the purchase.
     */
    @Nullable
    public String getLinkedPaymentId() {
        return mLinkedPaymentId;
    }

    /**
     * The original payment ID of the purchase.
     *
     * @return The original payment ID of the purchase.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return mOriginalPaymentId;
    }

    /**
     * The payment ID of the purchase.
     *
     * @return The payment ID of the purchase.
     */
    @Nullable
    public String getPaymentId() {
        return mPaymentId;
    }

    /**
     * The payment sequence number for the purchase.
     *
     * @return The payment sequence number for the purchase.
     */
    @NonNull
    public String getPaymentSequence() {
        return mPaymentSequence;
    }

    /**
     * The price of the product.
     *
     * @return The price of the product.
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * The currency code of the price.
     *
     * @return The currency code of the price.
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /**
     * The product ID of the purchased item.
     *
     * @return The product ID of the purchased item.
     */
    @NonNull
    public String getProductId() {
        return mProductId;
    }

    /**
     * The product sequence number for the purchased item.
     *
     * @return The product sequence number for the purchased item.
     */
    @NonNull
    public String getProductSequence() {
        return mProductSeq;
    }

    /**
     * The product type for the purchased item.
     *
     * @return The product type for the purchased item.
     */
    @NonNull
    public String getProductType() {
        return mProductType;
    }

    /**
     * The purchase time for the purchased item.
     *
     * @return The purchase time for the purchased item.
     */
    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    /**
     * The purchase type for the purchased item.
     *
     * @return The purchase type for the purchased item.
     */
    @Nullable
    public String getPurchaseType() {
        return mPurchaseType;
    }

    /**
     * The store code for this purchase.
     *
     * @return The store code for this purchase.
     */
    @NonNull
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * The user ID of the purchase.
     *
     * @return The user ID of the purchase.
     */
    @NonNull
    public String getUserId() {
        return mUserId;
    }

    /**
     * org.json removes a key when it is put with a null value, so absent payment IDs, purchase
     * type and payloads are missing rather than null. A NaN or infinite price makes put throw. The
     * catch then returns only the keys written before price.
     */
    @Override
    @NonNull
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put("storeCode", mStoreCode);
            json.put("productId", mProductId);
            json.put("productSequence", mProductSeq);
            json.put("productType", mProductType);

            json.put("paymentId", mPaymentId);
            json.put("originalPaymentId", mOriginalPaymentId);
            json.put("linkedPaymentId", mLinkedPaymentId);
            json.put("paymentSequence", mPaymentSequence);

            // The float widens to double here, so 0.99f is written as 0.9900000095367432.
            json.put("price", mPrice);
            json.put("priceCurrencyCode", mPriceCurrencyCode);

            json.put("userId", mUserId);
            json.put("accessToken", mAccessToken);
            json.put("purchaseType", mPurchaseType);
            json.put("purchaseTime", mPurchaseTime);
            json.put("expiryTime", mExpiryTime);

            json.put("gamebasePayload", mGamebasePayload);
            json.put("developerPayload", mDeveloperPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Equivalent to new Builder(). The builder also has an implicit public constructor.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters store values unchecked, including null. All validation happens when build() runs the
     * purchase constructor. Each field is copied into the purchase, so reusing the builder
     * afterwards leaves earlier purchases unchanged.
     */
    public static class Builder {
        @Nullable private String mStoreCode;

        @Nullable private String mProductId;
        @Nullable private String mProductSeq;
        @Nullable private String mProductType;

        @Nullable private String mPaymentId;
        @Nullable private String mOriginalPaymentId;
        @Nullable private String mLinkedPaymentId;
        @Nullable private String mPaymentSequence;

        @Nullable private String mPurchaseType;
        private float mPrice;
        @Nullable private String mPriceCurrencyCode;

        @Nullable private String mUserId;
        @Nullable private String mAccessToken;
        /**
         * Both times stay 0 when never set, and nothing requires a positive purchase or expiry
         * time.
         */
        private long mPurchaseTime;
        private long mExpiryTime;

        @Nullable private String mGamebasePayload;
        @Nullable private String mDeveloperPayload;

        /**
         * Required-field validation runs inside the constructor called here, not in the setters.
         */
        @NonNull
        public ToastGbIapPurchase build() {
            return new ToastGbIapPurchase(this);
        }

        @NonNull
        public Builder setAccessToken(@Nullable String value) {
            mAccessToken = value;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String value) {
            mDeveloperPayload = value;
            return this;
        }

        @NonNull
        public Builder setExpiryTime(long value) {
            mExpiryTime = value;
            return this;
        }

        @NonNull
        public Builder setGamebasePayload(@Nullable String value) {
            mGamebasePayload = value;
            return this;
        }

        @NonNull
        public Builder setLinkedPaymentId(@Nullable String value) {
            mLinkedPaymentId = value;
            return this;
        }

        @NonNull
        public Builder setOriginalPaymentId(@Nullable String value) {
            mOriginalPaymentId = value;
            return this;
        }

        @NonNull
        public Builder setPaymentId(@Nullable String value) {
            mPaymentId = value;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(@Nullable String value) {
            mPaymentSequence = value;
            return this;
        }

        @NonNull
        public Builder setPrice(float value) {
            mPrice = value;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String value) {
            mPriceCurrencyCode = value;
            return this;
        }

        @NonNull
        public Builder setProductId(@NonNull String value) {
            mProductId = value;
            return this;
        }

        @NonNull
        public Builder setProductSequence(@NonNull String value) {
            mProductSeq = value;
            return this;
        }

        @NonNull
        public Builder setProductType(@NonNull String value) {
            mProductType = value;
            return this;
        }

        @NonNull
        public Builder setPurchaseTime(long value) {
            mPurchaseTime = value;
            return this;
        }

        @NonNull
        public Builder setPurchaseType(@Nullable String value) {
            mPurchaseType = value;
            return this;
        }

        @NonNull
        public Builder setStoreCode(@NonNull String value) {
            mStoreCode = value;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String value) {
            mUserId = value;
            return this;
        }
    }
}
