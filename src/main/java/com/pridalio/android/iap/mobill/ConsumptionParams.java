/*
 * Carries the payment sequence and access token for recording a consumable purchase. The private
 * constructor leaves the Builder as the only way to get an instance, and build() refuses a null or
 * empty value in either field.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import com.pridalio.android.util.Validate;

public class ConsumptionParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    private String paymentSequence;
    private String accessToken;

    private ConsumptionParams() {
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    public static class Builder {
        private final ConsumptionParams params;

        private Builder() {
            params = new ConsumptionParams();
        }

        /**
         * Returns the Builder's single instance, so calling build() twice gives the same object,
         * and later setter calls change it.
         */
        public ConsumptionParams build() {
            Validate.notNullOrEmpty(params.paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(params.accessToken, "Access token cannot be null or empty.");
            return params;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            params.accessToken = accessToken;
            return this;
        }

        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            params.paymentSequence = paymentSequence;
            return this;
        }
    }
}
