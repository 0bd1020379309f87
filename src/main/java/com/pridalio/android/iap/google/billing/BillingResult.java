/*
 * Immutable holder of a billing response code. The message is derived from the code on each call,
 * and only code 0 counts as success.
 */
package com.pridalio.android.iap.google.billing;

public class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    /**
     * Any code without a case, for example 9, falls through and keeps "Unknown response code".
     */
    private static String describeCode(int code) {
        String message = "Unknown response code";
        switch (code) {
            case -1:
                message = "Play Store service is not connected.";
                break;

            case 0:
                message = "Success.";
                break;

            case 1:
                message = "User canceled.";
                break;

            case 2:
                message = "Network connection is down.";
                break;

            case 3:
                message = "Billing API version is not supported.";
                break;

            case 4:
                message = "Requested product is not available.";
                break;

            case 5:
                message = "Developer error.";
                break;

            case 6:
                message = "Fatal error during the API action.";
                break;

            case 7:
                message = "Failure to purchase since product is already owned.";
                break;

            case 8:
                message = "Failure to consume since product is not owned.";
                break;

            case -2:
                message = "Requested feature is not supported.";
                break;
        }
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return describeCode(code);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * True for every code but 0, negative codes such as -1 and -2 included.
     */
    public boolean isFailure() {
        return !isSuccess();
    }
}
