package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.pridalio.android.security.Hash;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload for a purchase without a reservation. It keeps the price as hex under "p" and the MD5 of
 * the user ID under "usr".
 */
class NonReservedPurchasePayload extends PurchasePayload {

    private static final String PAYLOAD_KEY = "p";

    private static final String USER_KEY = "usr";

    @Nullable
    private final String paymentSeq;

    @NonNull
    private final String userHash;

    // Constructors
    NonReservedPurchasePayload(@NonNull String encodedPayload) throws JSONException {
        // Reverse of toBase64. A missing "pt", "p" or "usr" throws JSONException.
        this(new JSONObject(new String(Base64.decode(encodedPayload, Base64.NO_WRAP))));
    }

    /**
     * Construct instance with the given product type, price, and user ID.
     *
     * @param productType The product type
     * @param price       The product price
     * @param userId      The user ID
     */
    NonReservedPurchasePayload(@NonNull String productType, @NonNull String price, @NonNull String userId) {
        super(productType);

        // For example, price "1500" is stored as "5dc". A price that is not an integer leaves this
        // null, and putOpt then omits "p", so parsing that JSON later fails on the missing key.
        this.paymentSeq = decimalToHex(price);
        this.userHash = Hash.md5(userId);
    }

    /**
     * Construct instance with the given JSON object.
     *
     * @param json A JSON object
     * @throws JSONException thrown when a required key is missing
     */
    NonReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);

        this.paymentSeq = json.getString(PAYLOAD_KEY);
        this.userHash = json.getString(USER_KEY);
    }

    @NonNull
    @Override
    public String toString() {
        return "NonReservedPurchasePayload: " + toPrettyJsonString();
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(PAYLOAD_KEY, paymentSeq)
                .putOpt(USER_KEY, userHash);
    }

    boolean matchesUser(@NonNull String userId) {
        // An empty stored hash never matches, even for an empty user ID.
        return !TextUtil.isEmpty(userHash) &&
                userHash.equals(Hash.md5(userId));
    }

    @Nullable
    String getPaymentSequence() {
        // Turns the stored hex back into decimal: "5dc" -> "1500".
        return paymentSeq == null ? null : hexToDecimal(paymentSeq);
    }
}
