/*
 * Immutable in-app product record with a fluent Builder and JSON serialization. Builder.build
 * requires a non-empty ID, sequence and type, and leaves the title and description optional. It
 * hands itself to a constructor that copies every field through the private all-fields
 * constructor. The package-private copy paths, Builder(IapProduct) and IapProduct(IapProduct), let
 * IapProductDetails rebuild a product and pass it to super, and the shared KEY_ constants give it
 * the same JSON field names.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class IapProduct {

    public static class Builder {

        private String productId;
        private String productSequence;
        private String productType;
        private String productTitle;
        private String productDescription;
        private boolean activated;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing product so some fields can be changed and the product
         * built again; IapProductDetails.Builder uses this to wrap a product.
         */
        Builder(@NonNull IapProduct iapProduct) {
            productId = iapProduct.getProductId();
            productSequence = iapProduct.getProductSequence();
            productType = iapProduct.getProductType();
            productTitle = iapProduct.getProductTitle();
            productDescription = iapProduct.getProductDescription();
            activated = iapProduct.isActivated();
        }

        public IapProduct build() {
            // Only these three fields are required: the title and description may stay null, and
            // activated defaults to false.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productSequence, "Product sequence cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");

            return new IapProduct(this);
        }

        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        public Builder setProductDescription(@NonNull String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public Builder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }
    }

    /**
     * The annotation lives only in source. setProductType and build accept any non-empty string,
     * not just these five values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
        IapProduct.ProductType.CONSUMABLE,
        IapProduct.ProductType.NON_CONSUMABLE,
        IapProduct.ProductType.AUTO_RENEWABLE,
        IapProduct.ProductType.NON_RENEWABLE,
        IapProduct.ProductType.CONSUMABLE_AUTO_RENEWABLE
    })
    public @interface ProductType {
        String CONSUMABLE = "CONSUMABLE";
        String NON_CONSUMABLE = "NON_CONSUMABLE";
        String AUTO_RENEWABLE = "AUTO_RENEWABLE";
        String NON_RENEWABLE = "NON_RENEWABLE";
        String CONSUMABLE_AUTO_RENEWABLE = "CONSUMABLE_AUTO_RENEWABLE";
    }

    /**
     * Package-private so IapProductDetails writes its base fields under the same JSON keys.
     */
    static final String KEY_PRODUCT_ID = "productId";
    static final String KEY_PRODUCT_SEQUENCE = "productSequence";
    static final String KEY_PRODUCT_TYPE = "productType";
    static final String KEY_PRODUCT_TITLE = "productTitle";
    static final String KEY_PRODUCT_DESCRIPTION = "productDescription";
    static final String KEY_ACTIVATED = "activated";

    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String productTitle;
    private final String productDescription;
    private final boolean activated;

    IapProduct(@NonNull Builder builder) {
        this(builder.productId, builder.productSequence, builder.productType,
            builder.productTitle, builder.productDescription, builder.activated);
    }

    /**
     * Copy constructor reached from IapProductDetails' super call. Copying references is enough
     * here because every field is a final String or a boolean.
     */
    IapProduct(@NonNull IapProduct iapProduct) {
        this(iapProduct.productId, iapProduct.productSequence, iapProduct.productType,
            iapProduct.productTitle, iapProduct.productDescription, iapProduct.activated);
    }

    /**
     * Does no validation itself; the non-null fields are guaranteed only by Builder.build or by
     * the product being copied.
     */
    private IapProduct(@NonNull String productId, @NonNull String productSequence, @NonNull String productType,
            @Nullable String productTitle, @Nullable String productDescription, boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    public boolean isActivated() {
        return activated;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt drops null values, so a product without a title or description serializes without
        // those keys, while activated is always written as true or false.
        return new JSONObject()
            .putOpt(KEY_PRODUCT_ID, productId)
            .putOpt(KEY_PRODUCT_SEQUENCE, productSequence)
            .putOpt(KEY_PRODUCT_TYPE, productType)
            .putOpt(KEY_PRODUCT_TITLE, productTitle)
            .putOpt(KEY_PRODUCT_DESCRIPTION, productDescription)
            .putOpt(KEY_ACTIVATED, activated)
            ;
    }

    @Nullable
    public String toJsonPrettyString() {
        String jsonPrettyString = null;
        try {
            // Indents each level by two spaces; on JSONException the trace is printed and null is
            // returned.
            jsonPrettyString = toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonPrettyString;
    }

    @Nullable
    public String toJsonString() {
        String jsonString = null;
        try {
            // Compact single-line form, with the same null-on-failure rule.
            jsonString = toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public String toString() {
        return "IapProduct: " + toJsonPrettyString();
    }
}
