/*
 * Base class for the developer payload attached to a store purchase. It stores the product type as
 * a small integer code under the key "pt" and converts between that code and its name. It
 * serialises the payload as JSON or as Base64 of the JSON, and subclasses add their own keys by
 * extending toJson. Static helpers convert a decimal string to hex and back, returning null on bad
 * input.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

class PurchasePayload {
    private static final String PRODUCT_TYPE_KEY = "pt";

    /**
     * The four type codes run from 0 to 3 in order and are what gets written to JSON. Renumbering
     * them would misread payloads that were already written.
     */
    private static final int TYPE_CONSUMABLE = 0;

    private static final int TYPE_NON_CONSUMABLE = TYPE_CONSUMABLE + 1;

    private static final int TYPE_AUTO_RENEWABLE = TYPE_NON_CONSUMABLE + 1;

    private static final int TYPE_NON_RENEWABLE = TYPE_AUTO_RENEWABLE + 1;

    private final int productType;

    /**
     * Construct instance with the given product type.
     *
     * @param productType The product type.
     */
    PurchasePayload(@NonNull String productType) {
        this.productType = parseProductType(productType);
    }

    /**
     * Construct instance with the given JSON object.
     *
     * @param json A JSON object
     * @throws JSONException thrown when the product type is missing
     */
    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        // getInt throws when "pt" is absent or not numeric. An out-of-range number is accepted
        // here and fails only later, in getProductTypeName.
        this.productType = json.getInt(PRODUCT_TYPE_KEY);
    }

    @NonNull
    private static String typeName(int typeNumber) {
        switch (typeNumber) {
            case TYPE_CONSUMABLE:
                return "CONSUMABLE";
            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";
            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product number.");
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    static String decimalToHex(@NonNull String decimalString) {
        try {
            // Example: "1200" becomes "4b0". A non-integer such as "12.5" throws
            // NumberFormatException, which is caught below and gives null.
            return new BigInteger(decimalString).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    static String hexToDecimal(@NonNull String hexString) {
        try {
            // Example: "4b0" becomes "1200", so this reverses decimalToHex for any integer string.
            return new BigInteger(hexString, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int parseProductType(@NonNull String productType) {
        // Names are matched case-sensitively. Any name other than the four listed throws
        // IllegalArgumentException, and a null name throws NullPointerException from the String
        // switch.
        switch (productType) {
            case "CONSUMABLE":
                return TYPE_CONSUMABLE;
            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;
            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    @NonNull
    public String getProductTypeName() {
        return typeName(productType);
    }

    @NonNull
    String toBase64() throws JSONException {
        // NO_WRAP keeps the encoded payload on a single line with no line breaks.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        // Subclasses must call this, as @CallSuper requires, so that "pt" stays in their output.
        return new JSONObject()
                .putOpt(PRODUCT_TYPE_KEY, productType);
    }

    @Nullable
    String toJsonString() {
        try {
            // Errors are printed and turned into null, so callers must expect a null string.
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
