/*
 * Holds one in-app store product as an immutable value and renders it as JSON. Callers fill the
 * nested Builder, whose build step checks that ID, sequence and type are non-empty before it calls
 * the public constructor. The constructor itself stores every argument without checks.
 * toJsonObject writes the named fields under the key constants declared at the top, and the two
 * string renderers and toString all go through it, turning a JSONException into a null string.
 * Extras travel alongside in a map that getExtra reads by key, but they are never written to JSON.
 */
package com.pridalio.android.toastgb.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.toastgb.iap.annotation.ToastGbOngateName;
import com.pridalio.android.toastgb.iap.annotation.ToastGbToastName;
import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastGbIapProduct {

    /**
     * JSON keys used only by toJsonObject; renaming one changes the output that readers of
     * toJsonString and toJsonPrettyString receive.
     */
    private static final String ACTIVATED = "activated";
    private static final String FREE_TRIAL_PERIOD = "freeTrialPeriod";
    private static final String LOCALIZED_PRICE = "localizedPrice";
    private static final String PRICE = "price";
    private static final String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String PRODUCT_DESCRIPTION = "productDescription";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_NAME = "productName";
    private static final String PRODUCT_SEQ = "productSequence";
    private static final String PRODUCT_TYPE = "productType";
    private static final String SUBSCRIPTION_PERIOD = "subscriptionPeriod";

    @NonNull
    @ToastGbOngateName("marketItemId")
    @ToastGbToastName("productId")
    private final String mProductId;

    @NonNull
    @ToastGbOngateName("itemSeq")
    @ToastGbToastName("productSequence")
    private final String mProductSeq;

    @NonNull
    @ToastGbToastName("productType")
    private final String mProductType;

    @Nullable
    @ToastGbOngateName("itemName")
    @ToastGbToastName("productTitle")
    private final String mProductName;

    @Nullable
    @ToastGbToastName("productDescription")
    private final String mProductDescription;

    @ToastGbOngateName("usingStatus")
    @ToastGbToastName("activated")
    private final boolean mIsActive;

    @ToastGbOngateName("price")
    @ToastGbToastName("price")
    private final float mPrice;

    @ToastGbToastName("priceAmountMicros")
    private final long mPriceAmountMicros;

    @Nullable
    @ToastGbOngateName("currency")
    @ToastGbToastName("priceCurrencyCode")
    private final String mCurrency;

    @Nullable
    @ToastGbToastName("localizedPrice")
    private final String mLocalizedPrice;

    @Nullable
    @ToastGbToastName("subscriptionPeriod")
    private final String mSubscriptionPeriod;

    @Nullable
    @ToastGbToastName("freeTrialPeriod")
    private final String mFreeTrialPeriod;

    /**
     * Free-form values added through Builder.putExtra; null when no extra was ever put, and left
     * out of every JSON form.
     */
    @Nullable
    private final Map<String, Object> mExtras;

    /**
     * Stores the arguments as given, including the extras map itself rather than a copy, so the
     * NonNull parameters are checked only when the object comes from Builder.build.
     */
    public ToastGbIapProduct(
            @NonNull String productId,
            @NonNull String productSeq,
            @NonNull String productType,
            @Nullable String productName,
            @Nullable String productDescription,
            boolean isActive,
            float price,
            long priceAmountMicros,
            @Nullable String currency,
            @Nullable String localizedPrice,
            @Nullable String subscriptionPeriod,
            @Nullable String freeTrialPeriod,
            @Nullable Map<String, Object> extras) {

        mProductId = productId;
        mProductSeq = productSeq;
        mProductType = productType;
        mProductName = productName;
        mProductDescription = productDescription;
        mIsActive = isActive;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mCurrency = currency;
        mLocalizedPrice = localizedPrice;
        mSubscriptionPeriod = subscriptionPeriod;
        mFreeTrialPeriod = freeTrialPeriod;
        mExtras = extras;
    }

    @Nullable
    public String getCurrency() {
        return mCurrency;
    }

    @Nullable
    public Object getExtra(@NonNull String key) {
        // Returns null both when no extras were set and when the key is absent, so a caller cannot
        // tell those two cases apart.
        return mExtras == null ? null : mExtras.get(key);
    }

    @Nullable
    public String getFreeTrialPeriod() {
        return mFreeTrialPeriod;
    }

    @Nullable
    public String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    public float getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    @Nullable
    public String getProductDescription() {
        return mProductDescription;
    }

    @NonNull
    public String getProductId() {
        return mProductId;
    }

    @Nullable
    public String getProductName() {
        return mProductName;
    }

    @NonNull
    public String getProductSeq() {
        return mProductSeq;
    }

    @NonNull
    public String getProductType() {
        return mProductType;
    }

    @Nullable
    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Builds a fresh JSONObject on each call. putOpt skips a pair whose value is null, so a
     * missing nullable field such as mProductName produces no key at all rather than a JSON null.
     * The primitives are always written as boxed values, so activated false, priceAmountMicros 0
     * and price 0.0 appear even when they were never set. org.json rejects a NaN or infinite
     * number, which is how a non-finite price surfaces as a JSONException.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(PRODUCT_ID, mProductId)
                .putOpt(PRODUCT_SEQ, mProductSeq)
                .putOpt(PRODUCT_TYPE, mProductType)
                .putOpt(PRODUCT_NAME, mProductName)
                .putOpt(PRODUCT_DESCRIPTION, mProductDescription)
                .putOpt(ACTIVATED, mIsActive)
                .putOpt(PRICE_AMOUNT_MICROS, mPriceAmountMicros)
                .putOpt(PRICE, mPrice)
                .putOpt(PRICE_CURRENCY_CODE, mCurrency)
                .putOpt(LOCALIZED_PRICE, mLocalizedPrice)
                .putOpt(SUBSCRIPTION_PERIOD, mSubscriptionPeriod)
                .putOpt(FREE_TRIAL_PERIOD, mFreeTrialPeriod);
    }

    /**
     * Indents nested levels by two spaces; on a JSONException it prints the stack trace and
     * returns null instead of throwing.
     */
    @Nullable
    public String toJsonPrettyString() {
        String result = null;
        try {
            result = toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as toJsonPrettyString but compact on one line, and likewise null on a JSONException.
     */
    @Nullable
    public String toJsonString() {
        String result = null;
        try {
            result = toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefixes the pretty JSON, so a failed conversion shows as "IapProduct: null" rather than
     * throwing.
     */
    @Override
    @NonNull
    public String toString() {
        return "IapProduct: " + toJsonPrettyString();
    }

    /**
     * Mutable collector whose fields start as null, false or zero; each setter returns this for
     * chaining, and nothing is checked until build.
     */
    public static class Builder {
        @Nullable private String mProductId;
        @Nullable private String mProductSeq;
        @Nullable private String mProductType;
        @Nullable private String mProductName;
        @Nullable private String mProductDescription;
        private boolean mIsActive;
        private float mPrice;
        private long mPriceAmountMicros;
        @Nullable private String mCurrency;
        @Nullable private String mLocalizedPrice;
        @Nullable private String mSubscriptionPeriod;
        @Nullable private String mFreeTrialPeriod;
        @Nullable private Map<String, Object> mExtras;

        @NonNull
        public ToastGbIapProduct build() {
            // Only these three fields are checked, in the order ID, sequence, type; name, prices,
            // currency and the rest may stay null or zero.
            Validate.notNullOrEmpty(mProductId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(mProductSeq, "Product sequence cannot be null or empty.");
            Validate.notNullOrEmpty(mProductType, "Product type cannot be null or empty.");

            // Passes the builder's current extras map itself, so the new product and this builder
            // share one map.
            return new ToastGbIapProduct(
                    mProductId,
                    mProductSeq,
                    mProductType,
                    mProductName,
                    mProductDescription,
                    mIsActive,
                    mPrice,
                    mPriceAmountMicros,
                    mCurrency,
                    mLocalizedPrice,
                    mSubscriptionPeriod,
                    mFreeTrialPeriod,
                    mExtras);
        }

        /**
         * Creates the HashMap on first use, and a repeated key replaces the earlier value. Because
         * build shares this map, extras put after build also show up through getExtra on products
         * already built from this builder.
         */
        @NonNull
        public Builder putExtra(@NonNull String key, @NonNull Object value) {
            if (mExtras == null) {
                mExtras = new HashMap<>();
            }
            mExtras.put(key, value);
            return this;
        }

        @NonNull
        public Builder setActive(boolean active) {
            mIsActive = active;
            return this;
        }

        @NonNull
        public Builder setCurrency(@NonNull String value) {
            mCurrency = value;
            return this;
        }

        @NonNull
        public Builder setFreeTrialPeriod(@Nullable String value) {
            mFreeTrialPeriod = value;
            return this;
        }

        @NonNull
        public Builder setLocalizedPrice(@NonNull String value) {
            mLocalizedPrice = value;
            return this;
        }

        /**
         * Price and priceAmountMicros are set independently, and nothing here keeps the two
         * consistent with each other.
         */
        @NonNull
        public Builder setPrice(float value) {
            mPrice = value;
            return this;
        }

        @NonNull
        public Builder setPriceAmountMicros(long value) {
            mPriceAmountMicros = value;
            return this;
        }

        @NonNull
        public Builder setProductDescription(@Nullable String value) {
            mProductDescription = value;
            return this;
        }

        /**
         * The NonNull annotation is not enforced here; a null or empty ID is checked only when
         * build runs.
         */
        @NonNull
        public Builder setProductId(@NonNull String value) {
            mProductId = value;
            return this;
        }

        @NonNull
        public Builder setProductName(@Nullable String value) {
            mProductName = value;
            return this;
        }

        @NonNull
        public Builder setProductSeq(@NonNull String value) {
            mProductSeq = value;
            return this;
        }

        @NonNull
        public Builder setProductType(@NonNull String value) {
            mProductType = value;
            return this;
        }

        /**
         * A null subscription period, like the other nullable strings, makes toJsonObject omit the
         * subscriptionPeriod key.
         */
        @NonNull
        public Builder setSubscriptionPeriod(@Nullable String value) {
            mSubscriptionPeriod = value;
            return this;
        }
    }
}
