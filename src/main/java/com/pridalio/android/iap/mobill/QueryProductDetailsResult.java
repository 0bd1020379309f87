/*
 * Wraps a product-details response parsed with org.json and reads the app fields and the product
 * list from it. Both constructors end up holding the parsed JSONObject, and the string constructor
 * just parses and delegates. Every getter reads that object, while the text form is kept only for
 * toString.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryProductDetailsResult {

    private static final String PRODUCT_LIST_KEY = "productList";

    private static final String APP_SEQ_KEY = "appSeq";

    private static final String APP_ID_KEY = "appId";

    private static final String APP_USING_STATUS_KEY = "appUsingStatus";

    @NonNull
    private final String jsonString;

    @NonNull
    private final JSONObject json;

    /**
     * Constructs a instance from JSON formatted string.
     *
     * @param jsonString a JSON string
     * @throws JSONException thrown when the string is not valid JSON
     */
    QueryProductDetailsResult(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Constructs a instance from JSON object.
     *
     * @param json a JSON object
     */
    QueryProductDetailsResult(@NonNull JSONObject json) {
        // The text is captured once at construction, so later changes made through a shared
        // reference to the same JSONObject would not show up in toString.
        this.jsonString = json.toString();
        this.json = json;
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + jsonString;
    }

    long getAppSeq() {
        // isNull is true for a missing key or a JSON null, and both give 0. optLong also falls
        // back to 0 when the value can't be read as a number, so "appSeq": "abc" yields 0.
        return json.isNull(APP_SEQ_KEY) ? 0 : json.optLong(APP_SEQ_KEY, 0);
    }

    @Nullable
    String getAppId() {
        // A missing or null appId yields null. Any other value comes back as its string form, so a
        // number 7 gives "7".
        return json.isNull(APP_ID_KEY) ? null : json.optString(APP_ID_KEY, null);
    }

    boolean isUsing() {
        String status = json.isNull(APP_USING_STATUS_KEY) ? null
                : json.optString(APP_USING_STATUS_KEY, null);
        // The match ignores case, so "use" or "Use" count as in use. Any other value, such as
        // "ALL", or an absent key gives false.
        return status != null && status.equalsIgnoreCase("USE");
    }

    @NonNull
    List<MobillProductDetails> getProductDetails() throws JSONException {
        // getJSONArray throws JSONException when productList is absent or not an array, so callers
        // get an error rather than an empty list.
        JSONArray productList = json.getJSONArray(PRODUCT_LIST_KEY);
        List<MobillProductDetails> result = new ArrayList<>();

        for (int i = 0; i < productList.length(); i++) {
            JSONObject product = productList.getJSONObject(i);

            if (product != null) {
                // Each entry is handed whole to MobillProductDetails, and the list keeps the order
                // of productList.
                result.add(new MobillProductDetails(product));
            }
        }

        return result;
    }
}
