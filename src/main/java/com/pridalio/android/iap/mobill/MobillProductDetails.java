/*
 * Wraps one product's JSON object and reads each field from it on every call. Each string getter
 * returns null when its key is missing or JSON null, and isActivated reads the usage status.
 * Equality and hashing compare the JSON text serialized at construction, not field values.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillProductDetails {
    @NonNull
    private final String jsonString;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * Throws JSONException when the text is not a JSON object. The stored text is then
     * re-serialized from the parsed object rather than kept as given, so whitespace in the input
     * does not affect equals.
     */
    MobillProductDetails(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    MobillProductDetails(@NonNull JSONObject jsonObject) {
        this.jsonString = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobillProductDetails details = (MobillProductDetails) o;
        return TextUtils.equals(jsonString, details.jsonString);
    }

    /* Product ID */
    @Nullable
    public String getId() {
        String id = null;
        // isNull is true both for a missing key and for an explicit JSON null, and both give null
        // here. Without this check, optString would turn a JSON null into the text "null".
        if (!jsonObject.isNull(KEY_PRODUCT_ID)) {
            // A numeric value comes back as text, for example 123 becomes "123".
            id = jsonObject.optString(KEY_PRODUCT_ID, null);
        }

        return id;
    }

    /* Product Sequence */
    @Nullable
    public String getSequence() {
        String seq = null;
        if (!jsonObject.isNull(KEY_PRODUCT_SEQ)) {
            seq = jsonObject.optString(KEY_PRODUCT_SEQ, null);
        }

        return seq;
    }

    /* Product Name */
    @Nullable
    public String getTitle() {
        String title = null;
        if (!jsonObject.isNull(KEY_PRODUCT_NAME)) {
            title = jsonObject.optString(KEY_PRODUCT_NAME, null);
        }

        return title;
    }

    /* Product Type */
    @Nullable
    public String getType() {
        String type = null;
        if (!jsonObject.isNull(KEY_PRODUCT_TYPE)) {
            type = jsonObject.optString(KEY_PRODUCT_TYPE, null);
        }

        return type;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    public boolean isActivated() {
        String usingStatus = null;
        if (!jsonObject.isNull(KEY_USING_STATUS)) {
            usingStatus = jsonObject.optString(KEY_USING_STATUS, null);
        }

        // The comparison ignores case, so "USE" and "use" both count as activated. A missing, null
        // or other status gives false.
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    /**
     * Returns null only when serialization throws. indent is the number of spaces per nesting
     * level.
     */
    @Nullable
    public String toJsonString(int indent) {
        String ret = null;
        try {
            ret = jsonObject.toString(indent);
        } catch (JSONException e) {
            // jsonString should be valid json format.
            e.printStackTrace();
        }

        return ret;
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }


    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USING_STATUS = "usingStatus";
}
