/*
 * Holds the purchase status and access token for a status change request. The only way to fill
 * them is the Builder, which sets fields on one instance in place and checks both in build().
 * PurchaseStatus limits the status to one of three string constants, but only for lint checks on
 * callers of setPurchaseStatus.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChangeStatusParams {


    /**
     * Source retention means the annotation is gone from the compiled class, so at runtime any
     * non-empty string passes build().
     */
    @SuppressWarnings("WeakerAccess")
    @StringDef({
            PurchaseStatus.VERIFY_COMPLETED,
            PurchaseStatus.ITEM_FETCH_FAIL,
            PurchaseStatus.USER_CLOSE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseStatus {
        // verify is success, but item fetch fail
        String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";

        // user close the purchase activity
        String USER_CLOSE = "USER_CLOSE";

        // everything finished successfully
        String VERIFY_COMPLETED = "VERIFY_COMPLETED";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private String purchaseStatus;
    private String accessToken;

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public static class Builder {
        private final ChangeStatusParams params;

        private Builder() {
            params = new ChangeStatusParams();
        }

        /**
         * Validate rejects a null or empty value in either field. The returned object is the same
         * instance the Builder keeps filling, not a copy, so a setter called after build() also
         * changes the object already returned.
         */
        public ChangeStatusParams build() {
            Validate.notNullOrEmpty(params.purchaseStatus, "Purchase status cannot be null or empty.");
            Validate.notNullOrEmpty(params.accessToken, "Access token cannot be null or empty.");
            return params;
        }

        public Builder setAccessToken(@NonNull String accessToken) {
            params.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseStatus(@PurchaseStatus @NonNull String purchaseStatus) {
            params.purchaseStatus = purchaseStatus;
            return this;
        }
    }
}
