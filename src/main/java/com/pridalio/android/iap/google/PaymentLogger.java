/*
 * Builds one audit record per payment event and sends it through AuditLogger under a fixed tag.
 * Every record carries the action, the client's app key, service zone, store code and the billing
 * feature responses for inapp and subs. The private log method then adds the user, the IapResult
 * and its cause, and the purchase receipt when present, and finally merges any extra data. The
 * public overloads only choose the level and which optional parts to pass: those that take an
 * IapResult log at FATAL even when it is null, and the rest log at DEBUG.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.ttba.AuditLogger;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.BillingResult;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentLogger {
    private static final String TAG = "toast-iap";

    /**
     * Optional keys are added only when their source is non-null, so a record without a result has
     * no errorCode or errorMessage at all.
     */
    private static void log(@NonNull GoogleBillingClient client,
                            @NonNull LogLevel level,
                            @NonNull String action,
                            @NonNull String message,
                            @Nullable String userId,
                            @Nullable IapResult result,
                            @Nullable BillingPurchase purchase,
                            @Nullable Map<String, Object> data) {
        Map<String, Object> logData = new HashMap<>();
        logData.put("action", action);
        logData.put("appKey", client.getAppKey());
        logData.put("serviceZone", client.getServiceZone().name());
        logData.put("storeCode", client.getStoreCode());
        // The billing helper is asked on every call, so each record reflects the feature response
        // at that moment.
        logData.put("iabApiVersionForInApp", client.getFeatureSupport("inapp"));
        logData.put("iabApiVersionForSubs", client.getFeatureSupport("subs"));

        if (userId != null) {
            logData.put("userID", userId);
        }

        Throwable cause = null;

        // Set Iap Exception
        if (result != null) {
            logData.put("errorCode", result.getCode());
            logData.put("errorMessage", result.getMessage());

            // Only the result's cause is inspected for detail. A result without a cause gets just
            // errorCode and errorMessage.
            cause = result.getCause();
        }

        // Set detail exception
        if (cause != null) {
            // Mobill exception
            if (cause instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) cause).getResult();

                logData.put("detailErrorCode", mobillResult.getCode());
                // The Mobill detail message is left out when null, while the billing branch below
                // stores its message as is. A cause of any other type adds no detail or source
                // keys.
                String errorMessage = mobillResult.getMessage();
                if (errorMessage != null) {
                    logData.put("detailErrorMessage", errorMessage);
                }

                logData.put("source", "MOBILL");
            }

            // Billing exception
            if (cause instanceof BillingException) {
                BillingResult billingResult = ((BillingException) cause).getResult();

                logData.put("detailErrorCode", billingResult.getCode());
                logData.put("detailErrorMessage", billingResult.getMessage());

                // The source key tells which back end produced the detail error: MOBILL or GOOGLE.
                logData.put("source", "GOOGLE");
            }
        }

        if (purchase != null) {
            logData.put("paymentID", purchase.getPaymentId());
            logData.put("productIdentifier", purchase.getProductId());

            // Add receipt info.
            try {
                // toString(2) pretty-prints with a two-space indent. Both parses share one try, so
                // a JSONException from the receipt also skips the developer payload, and a payload
                // that is not Base64 is left out. paymentID and productIdentifier are already set
                // by then.
                logData.put("receipt", new JSONObject(purchase.getPurchaseData()).toString(2));

                // Add developer payload info.
                String developerPayload = purchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(developerPayload)) {
                    logData.put("developerPayload",
                            new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))).toString(2));
                }
            } catch (JSONException | IllegalArgumentException e) {
                // The failure is only printed. The record is still sent with whatever keys were
                // added before the failure.
                e.printStackTrace();
            }
        }

        if (data != null) {
            // Merged last, so caller data overrides a generated key of the same name, for example
            // productIdentifier.
            logData.putAll(data);
        }

        // The logger is obtained from the client's application context on each call.
        AuditLogger.createLogger(client.getContext()).log(TAG, level, message, logData);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId) {
        // No result is passed, so this overload logs at DEBUG.
        log(client, LogLevel.DEBUG, action, message, userId, (IapResult) null, (BillingPurchase) null, null);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable IapResult result) {
        log(client, LogLevel.FATAL, action, message, userId, result, (BillingPurchase) null, null);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable IapResult result,
                           @Nullable IapProduct product) {
        Map<String, Object> data = null;
        if (product != null) {
            data = new HashMap<>();
            // Product fields travel in the extra data map, so a null product leaves all four of
            // them out.
            data.put("productSeq", product.getProductSequence());
            data.put("productIdentifier", product.getProductId());
            data.put("productType", product.getProductType());
            data.put("productActivated", product.isActivated());
        }

        log(client, LogLevel.FATAL, action, message, userId, result, (BillingPurchase) null, data);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable IapResult result,
                           @Nullable BillingPurchase purchase) {
        log(client, LogLevel.FATAL, action, message, userId, result, purchase, null);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable IapResult result,
                           @Nullable BillingPurchase purchase,
                           @Nullable Boolean isPromotion) {
        // The map is always created, so an absent isPromotion still passes an empty map, which
        // adds nothing.
        Map<String, Object> data = new HashMap<>();
        if (isPromotion != null) {
            data.put("isPromotion", isPromotion);
        }
        log(client, LogLevel.FATAL, action, message, userId, result, purchase, data);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable IapResult result,
                           @Nullable BillingPurchase purchase,
                           @Nullable Map<String, Object> data) {
        log(client, LogLevel.FATAL, action, message, userId, result, purchase, data);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable BillingPurchase purchase) {
        // A purchase without a result is logged at DEBUG, with its receipt and payload included.
        log(client, LogLevel.DEBUG, action, message, userId, (IapResult) null, purchase, null);
    }

    static void log(@NonNull GoogleBillingClient client,
                           @NonNull String action,
                           @NonNull String message,
                           @Nullable String userId,
                           @Nullable Map<String, Object> data) {
        log(client, LogLevel.DEBUG, action, message, userId, (IapResult) null, (BillingPurchase) null, data);
    }
}
