/*
 * Extends IapProduct with pricing, subscription periods and a private map of extra values. Its
 * Builder wraps an IapProduct.Builder seeded from an existing product: product setters forward to
 * that inner builder, and pricing setters fill the builder's own fields. build checks the pricing,
 * then builds the inner product and passes it with the pricing to the constructor, which copies
 * the base fields through the IapProduct copy constructor. Serialization writes every base key
 * plus the pricing keys, but never the extras.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IapProductDetails extends IapProduct {

    public static class Builder {

        private long priceAmountMicros;
        private float price;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private Map<String, Object> extras;

        /**
         * Starts as a copy of the product given to the constructor, so its ID, sequence and type
         * already pass the base checks unless they are replaced later.
         */
        private IapProduct.Builder productBuilder;

        public Builder(@NonNull IapProduct iapProduct) {
            productBuilder = new IapProduct.Builder(iapProduct);
        }

        public IapProductDetails build() {
            // Zero is rejected as well: the price must be strictly positive, so 0.99f passes and
            // 0f throws IllegalArgumentException. priceAmountMicros follows the same rule, and the
            // two values are not checked against each other.
            if (price <= 0) {
                throw new IllegalArgumentException("Price can not be less than zero.");
            }

            if (priceAmountMicros <= 0) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }

            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(localizedPrice, "Localized price cannot be null or empty.");

            // The inner product is validated last, after the pricing checks, and the temporary
            // IapProduct it returns is then copied into this object by super.
            return new IapProductDetails(productBuilder.build(), priceAmountMicros, price,
                priceCurrencyCode, localizedPrice, subscriptionPeriod, freeTrialPeriod, extras);
        }

        public Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public Builder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setProductDescription(@NonNull String productDescription) {
            productBuilder.setProductDescription(productDescription);
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            productBuilder.setProductId(productId);
            return this;
        }

        public Builder setProductTitle(@NonNull String productTitle) {
            productBuilder.setProductTitle(productTitle);
            return this;
        }

        public Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        /**
         * Sequence, type, activation and extras can be set only from inside the package; outside
         * callers can change only the ID, title and description of the product part.
         */
        Builder setProductSequence(@NonNull String productSequence) {
            productBuilder.setProductSequence(productSequence);
            return this;
        }

        /**
         * The map is created on first use, and a repeated key replaces the earlier value.
         */
        Builder putExtra(@NonNull String key, @NonNull Object value) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put(key, value);
            return this;
        }

        Builder setActivated(boolean activated) {
            productBuilder.setActivated(activated);
            return this;
        }

        Builder setProductType(@NonNull String productType) {
            productBuilder.setProductType(productType);
            return this;
        }
    }

    private static final String KEY_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_LOCALIZED_PRICE = "localizedPrice";
    private static final String KEY_SUBSCRIPTION_PERIOD = "subscriptionPeriod";
    private static final String KEY_FREE_TRIAL_PERIOD = "freeTrialPeriod";

    private final long priceAmountMicros;
    private final float price;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    /**
     * Not final; it stays null when no extra was ever put.
     */
    private Map<String, Object> extras;

    IapProductDetails(@NonNull IapProduct iapProduct,
            long priceAmountMicros, float price,
            @NonNull String priceCurrencyCode, @NonNull String localizedPrice,
            @Nullable String subscriptionPeriod, @Nullable String freeTrialPeriod,
            @Nullable Map<String, Object> extras) {
        super(iapProduct);

        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;

        // Copying the map means extras put into the builder after build do not reach this object.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    @Nullable
    public Object getExtra(@NonNull String key) {
        // Returns null both when no extras exist and when the key is absent.
        return (extras == null ? null : extras.get(key));
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Writes the base keys again through the getters instead of calling super.toJsonObject. A
        // null title, description, subscription period or free-trial period is omitted, and extras
        // are never written.
        return new JSONObject()
            .putOpt(KEY_PRODUCT_ID, getProductId())
            .putOpt(KEY_PRODUCT_SEQUENCE, getProductSequence())
            .putOpt(KEY_PRODUCT_TYPE, getProductType())
            .putOpt(KEY_PRODUCT_TITLE, getProductTitle())
            .putOpt(KEY_PRODUCT_DESCRIPTION, getProductDescription())
            .putOpt(KEY_ACTIVATED, isActivated())
            .putOpt(KEY_PRICE_AMOUNT_MICROS, priceAmountMicros)
            .putOpt(KEY_PRICE, price)
            .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
            .putOpt(KEY_LOCALIZED_PRICE, localizedPrice)
            .putOpt(KEY_SUBSCRIPTION_PERIOD, subscriptionPeriod)
            .putOpt(KEY_FREE_TRIAL_PERIOD, freeTrialPeriod)
            ;
    }

    @Nullable
    @Override
    public String toJsonPrettyString() {
        String jsonPrettyString = null;
        try {
            // Same steps as the base class: two-space indentation, and a JSONException still
            // yields null; only the toString prefix differs.
            jsonPrettyString = toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonPrettyString;
    }

    @Nullable
    @Override
    public String toJsonString() {
        String jsonString = null;
        try {
            jsonString = toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public String toString() {
        return "IapProductDetails: " + toJsonPrettyString();
    }
}
