package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing non-reserved purchase payload.
 **/
class NonReservedPurchasePayload extends PurchasePayload {

    /** JSON key of the price amount micros. */
    private static final String PRICE_AMOUNT_MICROS_KEY = "priceAmountMicros";
    /** The price amount micros. */
    private final long priceAmountMicros;
    /** JSON key of the price currency code. */
    private static final String PRICE_CURRENCY_CODE_KEY = "priceCurrencyCode";
    /** The price currency code. */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Constructor with a Base64-encoded JSON string.
     *
     * @param skuDetails Base64-encoded JSON string.
     * @throws JSONException An exception that may occur when parsing the json value.
     */
    NonReservedPurchasePayload(@NonNull final String skuDetails) throws JSONException {
        // Expects Base64 without line breaks around a JSON object. The bytes are turned into text
        // with the platform default charset. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException rather than JSONException.
        this(new JSONObject(new String(Base64.decode(skuDetails, Base64.NO_WRAP))));
    }

    /**
     * Constructor.
     *
     * @param userId The user id.
     * @param priceAmountMicros The price amount micros.
     * @param priceCurrencyCode The price currency code.
     * @param appKey The app key.
     */
    NonReservedPurchasePayload(@NonNull final String userId,
                               final long priceAmountMicros,
                               @NonNull final String priceCurrencyCode,
                               @NonNull final String appKey) {
        // The user id and app key are stored by PurchasePayload.
        super(userId, appKey);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * Constructor with json object.
     *
     * @param json The json object.
     * @throws JSONException An exception that may occur when parsing the json value.
     */
    NonReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);
        // Both price keys are required, and a missing or non-numeric value throws JSONException.
        // Micros are millionths of a currency unit, so 1.99 is stored as 1990000.
        this.priceAmountMicros = json.getLong(PRICE_AMOUNT_MICROS_KEY);
        this.priceCurrencyCode = json.getString(PRICE_CURRENCY_CODE_KEY);
    }

    /** Generates a string representation of this object. */
    @NonNull
    @Override
    public String toString() {
        return "NonReservedPurchasePayload: " + getDescription();
    }

    /** Creates a JSON representation of this object. */
    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // Writes the same keys the JSON constructor reads, so the payload round-trips through
        // toJson().
        return super.toJson()
                .putOpt(PRICE_AMOUNT_MICROS_KEY, priceAmountMicros)
                .putOpt(PRICE_CURRENCY_CODE_KEY, priceCurrencyCode);
    }

    /** Gets the price amount micros. */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /** Gets the price currency code. */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
