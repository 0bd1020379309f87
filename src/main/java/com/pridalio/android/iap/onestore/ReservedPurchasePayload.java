package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.pridalio.android.security.Hash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload that holds a hash of the seq and the user ID, and the payment payload.
 */
class ReservedPurchasePayload extends PurchasePayload {
    /**
     * These short keys are the JSON field names inside the encoded payload. Changing either breaks
     * parsing of payloads already issued.
     */
    private static final String KEY_HASH = "uk";
    private static final String KEY_PAYLOAD = "ps";

    /**
     * The payment payload.
     */
    @NonNull
    private final String payload;
    /**
     * A hash value calculated by hashing (seq + userId) into MD5.
     */
    @NonNull
    private final String hash;

    /**
     * Constructor for purchase payload.
     *
     * @param seq           Seq.
     * @param productType   Product type.
     * @param paymentPayload The payment payload.
     * @param userId        Unique user ID.
     */
    ReservedPurchasePayload(@NonNull String seq,
                            @NonNull String productType,
                            @NonNull String paymentPayload,
                            @NonNull String userId) {
        super(productType);
        // Only the hash is kept, never the seq. Verifying later requires the caller to supply seq
        // again.
        hash = computeHash(seq, userId);
        payload = paymentPayload;
    }

    /**
     * Constructor for parsing purchase payload.
     *
     * @param encoded Encoded purchase payload.
     * @throws JSONException Thrown when unable to parse.
     */
    ReservedPurchasePayload(@NonNull String encoded)
            throws JSONException {
        // The encoded form is Base64 (NO_WRAP) of JSON text. Invalid Base64 makes Base64.decode
        // throw IllegalArgumentException, not JSONException.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    /**
     * Constructor for parsing purchase payload.
     *
     * @param json JSON object.
     * @throws JSONException Thrown when unable to parse.
     */
    ReservedPurchasePayload(@NonNull JSONObject json)
            throws JSONException {
        super(json);

        // getString throws JSONException when either key is missing, so a payload without both
        // fields cannot be parsed.
        hash = json.getString(KEY_HASH);
        payload = json.getString(KEY_PAYLOAD);
    }

    @NonNull
    private String computeHash(@NonNull String seq, @NonNull String userId) {
        // The input is plain concatenation with no separator. For example, seq "12" and user "abc"
        // hash the string "12abc".
        return Hash.md5(seq + userId);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }

    /**
     * Verifies the hash value calculated via seq and userId matches with this hash.
     *
     * @param seq    Seq.
     * @param userId Unique user ID.
     * @return Whether the hash value matches.
     */
    boolean verifyHash(@NonNull String seq, @NonNull String userId) {
        // Exact string comparison against the stored hash. The hash is recomputed the same way the
        // constructor built it.
        return hash.equals(computeHash(seq, userId));
    }

    @NonNull
    @Override
    protected JSONObject toJson()
            throws JSONException {
        // putOpt skips null values. Both fields are non-null here, so both keys are always
        // written.
        return super.toJson()
                    .putOpt(KEY_HASH, hash)
                    .putOpt(KEY_PAYLOAD, payload);
    }

    @NonNull
    public String getPayload() {
        return payload;
    }

}
