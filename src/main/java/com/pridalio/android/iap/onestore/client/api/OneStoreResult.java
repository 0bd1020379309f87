/*
 * Maps the numeric result codes of the ONE store purchase API to enum constants with readable
 * messages. fromCode scans the constants in declaration order and returns RESULT_ERROR when no
 * code matches, so callers get a non-null value to test with isSuccess or isFailure.
 */
package com.pridalio.android.iap.onestore.client.api;

import android.support.annotation.NonNull;

/**
 * Result codes of the ONE store IAP API (v5), plus RESULT_SERVICE_DISCONNECTED for a call made
 * while no purchase client is connected.
 */
public enum OneStoreResult {
    /**
     * Each code appears once, so fromCode matches at most one constant. The 1001 to 1003 codes and
     * -1 sit outside the 0 to 12 range, so they never collide with a store answer.
     */
    RESULT_OK(0, "Success"),
    RESULT_USER_CANCELED(1, "User pressed back or canceled a dialog"),
    RESULT_SERVICE_UNAVAILABLE(2, "The network connection is down"),
    RESULT_BILLING_UNAVAILABLE(3, "This billing API version is not supported for the type requested"),
    RESULT_ITEM_UNAVAILABLE(4, "Requested product is not available for purchase"),
    RESULT_DEVELOPER_ERROR(5, "Invalid arguments provided to the API"),
    RESULT_ERROR(6, "Fatal error during the API action"),
    RESULT_ITEM_ALREADY_OWNED(7, "Failure to purchase since item is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "Failure to consume since item is not owned"),
    RESULT_FAIL(9, "Failure to purchase"),
    RESULT_NEED_LOGIN(10, "Login is required"),
    RESULT_NEED_UPDATE(11, "Update or installation of the ONE store service is required"),
    RESULT_SECURITY_ERROR(12, "Abnormal app request"),
    IAP_ERROR_DATA_PARSING(1001, "Purchase data parsing error"),
    IAP_ERROR_SIGNATURE_VERIFICATION(1002, "Purchase signature verification error"),
    IAP_ERROR_ILLEGAL_ARGUMENT(1003, "Illegal argument"),
    RESULT_SERVICE_DISCONNECTED(-1, "The purchase service is not connected");

    private final int code;
    @NonNull
    private final String message;

    OneStoreResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * An unknown code reads as RESULT_ERROR.
     */
    @NonNull
    public static OneStoreResult fromCode(int code) {
        // This is a linear scan over all constants. For example, fromCode(7) returns
        // RESULT_ITEM_ALREADY_OWNED, while fromCode(42) matches nothing and ends at RESULT_ERROR.
        for (OneStoreResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return RESULT_ERROR;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getResponseCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this == RESULT_OK;
    }

    /**
     * Every constant other than RESULT_OK counts as a failure, including RESULT_USER_CANCELED and
     * RESULT_SERVICE_DISCONNECTED.
     */
    public boolean isFailure() {
        return !isSuccess();
    }
}
