package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reservation that holds a payment sequence and its access token.
 */

public class IapReservation {

    private final @NonNull String paymentSeq;
    private final @NonNull String accessToken;

    /**
     * The constructor does no checks. Validation happens only in Builder.build().
     */
    private IapReservation(@NonNull String paymentSeq,
                           @NonNull String accessToken) {
        this.paymentSeq = paymentSeq;
        this.accessToken = accessToken;
    }

    /**
     * Return new {@link Builder} instance.
     *
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns access token.
     *
     * @return Access token.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the payment sequence.
     *
     * @return Payment sequence.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * Returns {@link JSONObject} instance.
     *
     * @return {@link JSONObject} instance.
     * @throws JSONException JSON error.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The JSON key is "paymentSeq" even though the builder setter is named setPaymentSequence.
        // Both keys are written inline rather than as constants.
        return new JSONObject().putOpt("paymentSeq", paymentSeq)
                .putOpt("accessToken", accessToken);
    }

    /**
     * Returns pretty printed JSON {@link String} instance.
     *
     * @return The pretty printed JSON {@link String} instance.
     */
    @Nullable
    public String toJsonPrettyString() {
        String jsonString = null;

        try {
            jsonString = this.toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Returns JSON {@link String} instance.
     *
     * @return The JSON {@link String} instance.
     */
    @Nullable
    public String toJsonString() {
        String jsonString = null;

        try {
            jsonString = this.toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the access token. When serialization fails, this reads "IapReservation: null".
        return "IapReservation: " + this.toJsonPrettyString();
    }

    /**
     * The builder class for creating {@link IapReservation} instance.
     */
    public static class Builder {

        private @Nullable String paymentSequence;
        private @Nullable String accessToken;

        /**
         * Private, so instances come only from IapReservation.newBuilder().
         */
        private Builder() {
        }

        /**
         * Creates new {@link IapReservation} instance with values of {@link Builder}.
         *
         * @return New {@link IapReservation} instance.
         */
        public IapReservation build() {
            // Unlike IapPurchase, the checks run here in build(). Both values must be non-empty,
            // payment sequence first.
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");

            return new IapReservation(paymentSequence, accessToken);
        }

        /**
         * Set access token.
         *
         * @param accessToken Access token.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Set the payment sequence.
         *
         * @param paymentSequence Payment sequence.
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

    }

}
