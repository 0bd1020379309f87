/*
 * A read-only view of one purchase record, backed by its parsed JSON object. Each getter reads one
 * key and returns null, 0 or 0.0 when that key is absent or JSON null. getExtras gathers every key
 * not in KNOWN_KEYS, so server fields without a getter can still be reached. Equality and hashing
 * compare the JSON text serialized at construction.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillPurchase {
    @NonNull
    private final String jsonString;

    @NonNull
    private final JSONObject jsonObject;

    /**
     * Parsing throws JSONException for text that is not a JSON object.
     */
    MobillPurchase(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * The object is stored as passed, not copied. A later change to it shows in the getters but
     * not in jsonString, equals or hashCode.
     */
    MobillPurchase(@NonNull JSONObject jsonObject) {
        this.jsonString = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobillPurchase purchase = (MobillPurchase) o;
        return TextUtils.equals(jsonString, purchase.jsonString);
    }

    @Nullable
    public String getAccessToken() {
        // The isNull guard keeps optString from turning a JSON null into the string "null".
        return !jsonObject.isNull(KEY_ACCESS_TOKEN) ? jsonObject.optString(KEY_ACCESS_TOKEN, null) : null;
    }

    @Nullable
    public String getDeveloperPayload() {
        return !jsonObject.isNull(KEY_DEVELOPER_PAYLOAD) ? jsonObject.optString(KEY_DEVELOPER_PAYLOAD, null) : null;
    }

    public long getExpiryTime() {
        // optLong also parses numeric strings, so "1500" gives 1500. A missing or unparseable
        // value gives 0.
        return !jsonObject.isNull(KEY_EXPIRY_TIME_MILLIS) ? jsonObject.optLong(KEY_EXPIRY_TIME_MILLIS, 0) : 0;
    }

    /* 확장정보 */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Builds the map lazily, so the result is null, not an empty map, when every key is known.
        // A nested object or array value is stored as its JSON text.
        Iterator<String> iterator = jsonObject.keys();
        Map<String, String> extras = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            // KNOWN_KEYS is a List, so each key costs a linear scan over its 18 entries.
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                extras.put(key, jsonObject.getString(key));
            }
        }

        return extras;
    }

    /* 웹스토어에서 사용한 결제 정보 토큰 */
    @Nullable
    public String getLinkedPaymentId() {
        return !jsonObject.isNull(KEY_LINKED_PAYMENT_ID) ? jsonObject.optString(KEY_LINKED_PAYMENT_ID, null) : null;
    }

    /* 원결제 정보 */
    @Nullable
    public String getOriginalPaymentId() {
        return !jsonObject.isNull(KEY_ORIGINAL_PAYMENT_ID) ? jsonObject.optString(KEY_ORIGINAL_PAYMENT_ID, null) : null;
    }

    /* 패키지명 */
    @Nullable
    public String getPackageName() {
        // The package name is read from the appId key.
        return !jsonObject.isNull(KEY_APP_ID) ? jsonObject.optString(KEY_APP_ID, null) : null;
    }

    /* 결제 고유번호 */
    @Nullable
    public String getPaymentId() {
        return !jsonObject.isNull(KEY_PAYMENT_ID) ? jsonObject.optString(KEY_PAYMENT_ID, null) : null;
    }

    @Nullable
    public String getPaymentSequence() {
        return !jsonObject.isNull(KEY_PAYMENT_SEQ) ? jsonObject.optString(KEY_PAYMENT_SEQ, null) : null;
    }

    public float getPrice() {
        // The double is narrowed to float, so precision beyond about seven significant digits is
        // lost: 12345678.9 becomes 12345679.
        return !jsonObject.isNull(KEY_PRICE) ? (float) jsonObject.optDouble(KEY_PRICE, 0.0f) : 0.0f;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return !jsonObject.isNull(KEY_CURRENCY) ? jsonObject.optString(KEY_CURRENCY, null) : null;
    }

    @Nullable
    public String getProductId() {
        return !jsonObject.isNull(KEY_PRODUCT_ID) ? jsonObject.optString(KEY_PRODUCT_ID, null) : null;
    }

    @Nullable
    public String getProductSeq() {
        return !jsonObject.isNull(KEY_PRODUCT_SEQ) ? jsonObject.optString(KEY_PRODUCT_SEQ, null) : null;
    }

    @Nullable
    public String getProductType() {
        return !jsonObject.isNull(KEY_PRODUCT_TYPE) ? jsonObject.optString(KEY_PRODUCT_TYPE, null) : null;
    }

    public long getPurchaseTime() {
        return !jsonObject.isNull(KEY_PURCHASE_TIME_MILLIS) ? jsonObject.optLong(KEY_PURCHASE_TIME_MILLIS, 0) : 0;
    }

    @Nullable
    public String getPurchaseType() {
        // The purchase type comes from the specialPurchaseType key.
        return !jsonObject.isNull(KEY_SPECIAL_PURCHASE_TYPE) ? jsonObject.optString(KEY_SPECIAL_PURCHASE_TYPE, null) : null;
    }

    @Nullable
    public String getStoreCode() {
        // The store code is read from the marketId key.
        return !jsonObject.isNull(KEY_MARKET_ID) ? jsonObject.optString(KEY_MARKET_ID, null) : null;
    }

    @Nullable
    public String getUserId() {
        return !jsonObject.isNull(KEY_USER_ID) ? jsonObject.optString(KEY_USER_ID, null) : null;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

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
        return "MobillPurchase: " + jsonString;
    }

    /**
     * channel has no getter, but listing it in KNOWN_KEYS still keeps it out of getExtras.
     */
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_MARKET_ID = "marketId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_LINKED_PAYMENT_ID = "linkedPaymentId";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_SPECIAL_PURCHASE_TYPE = "specialPurchaseType";
    private static final String KEY_PURCHASE_TIME_MILLIS= "purchaseTimeMillis";
    private static final String KEY_EXPIRY_TIME_MILLIS = "expiryTimeMillis";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * These keys are left out of getExtras. A new key constant that gets its own getter must also
     * be added here, or its value will show up as an extra too.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            KEY_CHANNEL,
            KEY_APP_ID,
            KEY_MARKET_ID,
            KEY_USER_ID,
            KEY_PAYMENT_SEQ,
            KEY_PRODUCT_ID,
            KEY_PRODUCT_SEQ,
            KEY_PRODUCT_TYPE,
            KEY_PAYMENT_ID,
            KEY_LINKED_PAYMENT_ID,
            KEY_ORIGINAL_PAYMENT_ID,
            KEY_ACCESS_TOKEN,
            KEY_PRICE,
            KEY_CURRENCY,
            KEY_SPECIAL_PURCHASE_TYPE,
            KEY_PURCHASE_TIME_MILLIS,
            KEY_EXPIRY_TIME_MILLIS,
            KEY_DEVELOPER_PAYLOAD);

}
