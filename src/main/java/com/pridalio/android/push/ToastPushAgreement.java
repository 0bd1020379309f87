/*
 * Immutable set of three consent flags made through the nested Builder. newBuilder fixes the
 * notification flag, the setters adjust the two advertisement flags, and build copies all three
 * into a new agreement. Because the constructor copies values rather than keeping the builder,
 * changes made to a builder after build do not reach agreements already built. toString prints the
 * flags as a JSON object indented by two spaces.
 */
package com.pridalio.android.push;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 푸시 메시지 수신 동의 정보 (알림, 광고성 알림, 야간 광고성 알림)
 * </p>
 */
public class ToastPushAgreement {

    private final boolean allowNotifications;

    private final boolean allowAdvertisements;

    private final boolean allowNightAdvertisements;

    private ToastPushAgreement(@NonNull Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * @param allowNotifications 알림 메시지 수신 동의 여부
     * @return {@link Builder} instance.
     */
    @NonNull
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    public boolean allowNotifications() {
        return allowNotifications;
    }

    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean allowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    @Override
    public String toString() {
        String string;
        try {
            JSONObject json = new JSONObject()
                    .put("allowNotifications", allowNotifications)
                    .put("allowAdvertisements", allowAdvertisements)
                    .put("allowNightAdvertisements", allowNightAdvertisements);
            string = json.toString(2);
        } catch (JSONException e) {
            string = super.toString();
        }
        return string;
    }

    /**
     * Advertisement flags start as false.
     */
    public static class Builder {

        /**
         * Final and set only in the constructor, so the notification choice is made once, at
         * newBuilder, and cannot be skipped.
         */
        private final boolean allowNotifications;

        private boolean allowAdvertisements;

        private boolean allowNightAdvertisements;

        /**
         * Package-private, so outside callers must start from newBuilder.
         */
        Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        @NonNull
        public Builder setAllowAdvertisements(boolean allowAdvertisements) {
            this.allowAdvertisements = allowAdvertisements;
            return this;
        }

        @NonNull
        public Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            // This is independent of allowAdvertisements, and build does not check that night
            // advertisements imply advertisements, so any combination of the two is kept as given.
            this.allowNightAdvertisements = allowNightAdvertisements;
            return this;
        }

        @NonNull
        public ToastPushAgreement build() {
            return new ToastPushAgreement(this);
        }
    }
}
