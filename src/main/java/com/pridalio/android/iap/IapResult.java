package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class which contains the result of the action.
 */
public class IapResult {

    /**
     * Success result of purchase API.
     */
    public static final int OK = 0;

    /**
     * Result of user cancel.
     */
    public static final int USER_CANCELED = OK+1;

    /**
     * Result of service unavailable.
     */
    public static final int SERVICE_UNAVAILABLE = OK+2;

    /**
     * Result of billing unavailable.
     */
    public static final int BILLING_UNAVAILABLE = OK+3;

    /**
     * Result of requested product is unavailable.
     */
    public static final int PRODUCT_UNAVAILABLE = OK+4;

    /**
     * Result of developer error.
     */
    public static final int DEVELOPER_ERROR = OK+5;

    /**
     * Result of fatal error during the API action.
     */
    public static final int ERROR = OK+6;

    /**
     * Failure to purchase since product is already owned.
     */
    public static final int PRODUCT_ALREADY_OWNED = OK+7;

    /**
     * Failure to consume since product is not owned.
     */
    public static final int PRODUCT_NOT_OWNED = OK+8;

    /**
     * User ID is not registered.
     */
    public static final int USER_ID_NOT_REGISTERED = OK+9;

    /**
     * App is not active.
     */
    public static final int INACTIVATED_APP = 101;

    /**
     * Network is not connected.
     */
    public static final int NETWORK_NOT_CONNECTED = 102;

    /**
     * Purchase is already consumed.
     */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;

    /**
     * Purchase is already refunded.
     */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;

    /**
     * Failure to verify purchase.
     */
    public static final int VERIFY_PURCHASE_FAILED = 103;

    /**
     * Result of OneStore service is not logged in.
     */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;

    /**
     * Result of OneStore service is not updated or installed.
     */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;

    /**
     * Abnormal purchase request.
     */
    public static final int ONESTORE_SECURITY_ERROR = 303;

    /**
     * Result of failure of OneStore purchase request.
     */
    public static final int ONESTORE_PURCHASE_FAILED = 304;

    /**
     * Result of Redbean service is not logged in.
     */
    public static final int REDBEAN_NOT_LOGGED_IN = 401;

    /**
     * Result of Redbean service is not updated or installed.
     */
    public static final int REDBEAN_NOT_UPDATED = 402;

    /**
     * Result of failure to purchase of Redbean service.
     */
    public static final int REDBEAN_PURCHASE_FAILED = 404;

    /**
     * Result of failure to purchase of Redbean service since purchase callback didn't arrive.
     */
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;

    /**
     * Result of service disconnected.
     */
    public static final int SERVICE_DISCONNECTED = -1;

    /**
     * Result of feature not supported.
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * Result of undefined error.
     */
    public static final int UNDEFINED_ERROR = 9999;

    /**
     * Any int is accepted. The known codes are 0–9 (offsets from OK), 101–105, 301–304, 401, 402,
     * 404, 405, -1, -2 and 9999.
     */
    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * Constructor.
     *
     * @param code Result code.
     */
    public IapResult(int code) {
        // The message is derived from the code. For example, IapResult(5) carries "Developer
        // error.", and an unlisted code such as 42 carries "Unknown error.".
        this(code, getErrorDescription(code), null);
    }

    /**
     * Constructor.
     *
     * @param code Result code.
     * @param message Result message.
     */
    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * Constructor.
     *
     * @param code Result code.
     * @param message Error description.
     * @param cause The cause of the error.
     */
    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        // The message is stored as given, with no check.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Returns error description by error code.
     *
     * @param errorCode The error code.
     * @return The error description.
     */
    public static String getErrorDescription(int errorCode) {
        String description;

        // The case labels must stay distinct constants, or the switch will not compile. A new code
        // also needs a case here, or it falls to "Unknown error.".
        switch (errorCode) {
            case OK:
                description = "Success.";
                break;

            case USER_CANCELED:
                description = "User canceled.";
                break;

            case SERVICE_UNAVAILABLE:
                description = "Network connection is down.";
                break;

            case BILLING_UNAVAILABLE:
                description = "API version is not supported for the type requested.";
                break;

            case PRODUCT_UNAVAILABLE:
                description = "Requested product is not available.";
                break;

            case DEVELOPER_ERROR:
                description = "Developer error.";
                break;

            case ERROR:
                description = "Fatal error during the API action.";
                break;

            case PRODUCT_ALREADY_OWNED:
                description = "Failure to purchase since product is already owned.";
                break;

            case PRODUCT_NOT_OWNED:
                description = "Failure to consume since product is not owned.";
                break;

            case USER_ID_NOT_REGISTERED:
                description = "User ID is not registered.";
                break;

            case INACTIVATED_APP:
                description = "App is not active.";
                break;

            case NETWORK_NOT_CONNECTED:
                description = "Network not connected.";
                break;

            case VERIFY_PURCHASE_FAILED:
                description = "Failure to verify purchase.";
                break;

            case PURCHASE_ALREADY_CONSUMED:
                description = "Purchase already consumed.";
                break;

            case PURCHASE_ALREADY_REFUNDED:
                description = "Purchase already refunded.";
                break;

            case ONESTORE_SERVICE_NOT_LOGGED_IN:
                description = "OneStore service is not logged in.";
                break;

            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                description = "OneStore service is not updated or installed.";
                break;

            case ONESTORE_SECURITY_ERROR:
                description = "Abnormal purchase request.";
                break;

            case ONESTORE_PURCHASE_FAILED:
                description = "Purchase request failed.";
                break;

            case REDBEAN_NOT_LOGGED_IN:
                description = "Redbean service is not logged in.";
                break;

            case REDBEAN_NOT_UPDATED:
                description = "Redbean service is not updated or installed.";
                break;

            case REDBEAN_PURCHASE_FAILED:
                description = "Redbean purchase failed.";
                break;

            case REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED:
                description = "Redbean purchase callback not arrived.";
                break;

            case SERVICE_DISCONNECTED:
                description = "Store service is not connected.";
                break;

            case FEATURE_NOT_SUPPORTED:
                description = "Requested feature is not supported.";
                break;

            case UNDEFINED_ERROR:
                description = "Undefined error.";
                break;

            // This covers every code not listed above, including store-specific codes added
            // elsewhere.
            default:
                description = "Unknown error.";
                break;
        }

        return description;
    }

    /**
     * Creates {@link IapResult} object which is filled for success result.
     *
     * @return {@link IapResult} object.
     */
    @NonNull
    public static IapResult newSuccess() {
        // This gives the same message as new IapResult(OK).
        return new IapResult(OK, getErrorDescription(OK));
    }

    /**
     * Creates {@link IapResult} object which is filled for success result.
     *
     * @param message Result message.
     * @return {@link IapResult} object.
     */
    @NonNull
    public static IapResult newSuccess(@NonNull String message) {
        return new IapResult(OK, message);
    }

    /**
     * The {@link Throwable} instance.
     *
     * @return {@link Throwable} instance.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * The result code of the action.
     *
     * @return The result code of the action.
     */
    public int getCode() {
        return code;
    }

    /**
     * The result message of the action.
     *
     * @return The result message of the action.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Checks whether the action failed or not.
     *
     * @return {@code true} if {@code code} is not {@link #OK} or {@code false}.
     */
    public boolean isFailure() {
        // Every code other than 0 counts as a failure, including the negative codes.
        return !this.isSuccess();
    }

    /**
     * Checks whether the action succeed or not.
     *
     * @return {@code true} if {@code code} is {@link #OK} or {@code false}.
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success. Codes 101 and above are never successes.
        return this.code == OK;
    }

    /**
     * Returns {@link JSONObject} instance.
     *
     * @return {@link JSONObject} instance.
     * @throws JSONException JSON error.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The code is always written, even when it is 0. A null cause is omitted.
        return new JSONObject().putOpt("code", code)
                               .putOpt("message", message)
                               .putOpt("cause", cause);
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
            // Returns null instead of throwing when serialization fails.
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
    public String toString() {
        // When serialization fails, this reads "IapResult: null".
        return "IapResult: " + this.toJsonPrettyString();
    }

}
