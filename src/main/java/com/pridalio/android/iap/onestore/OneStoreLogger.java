/*
 * Sends audit log entries for the store's purchase steps. Every helper funnels into one private
 * log method with a fixed level, DEBUG or FATAL, and a set of optional parts. That method builds a
 * flat map of fields from the billing client's settings, the user, the error result and its cause,
 * the purchase data and any extras. It then passes the map and the message to an AuditLogger under
 * one tag. Callers pick a helper by what they have on hand: a product, purchase data, extra fields
 * or nothing.
 */
package com.pridalio.android.iap.onestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.ttba.AuditLogger;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OneStoreLogger {
    private static final String LOG_TAG = "toast-iap";

    private static void log(@NonNull OneStoreBillingClient config, @NonNull LogLevel level,
                            @NonNull String action, @NonNull String msg,
                            @Nullable String userId, @Nullable IapResult result,
                            @Nullable PurchaseData purchaseData,
                            @Nullable Map<String, Object> extras) {
        // A new map is built on each call, so fields from one entry never carry into the next.
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("appKey", config.getAppKey());
        params.put("serviceZone", config.getServiceZone().name());
        params.put("storeCode", config.getStoreCode());

        // The userID key is added only when a user ID is given. A null user ID leaves the key out
        // instead of logging null.
        if (userId != null) {
            params.put("userID", userId);
        }

        Throwable throwable = null;

        // errorCode and errorMessage come from the top-level result. Its cause, if any, can add a
        // more detailed code below.
        if (result != null) {
            params.put("errorCode", result.getCode());
            params.put("errorMessage", result.getMessage());
            throwable = result.getCause();
        }

        // Both cause types write the same detailErrorCode, detailErrorMessage and source keys. The
        // source value records whether the detail came from the billing API or from the store.
        if (throwable != null) {
            if (throwable instanceof MobillException) {
                MobillResult mobillResult = ((MobillException) throwable).getResult();

                params.put("detailErrorCode", mobillResult.getCode());
                params.put("detailErrorMessage", mobillResult.getMessage());
                params.put("source", "MOBILL");
            }

            if (throwable instanceof OneStoreException) {
                OneStoreResult oneStoreResult = ((OneStoreException) throwable).getResult();
                params.put("detailErrorCode", oneStoreResult.getCode());
                params.put("detailErrorMessage", oneStoreResult.getMessage());
                params.put("source", "ONESTORE");
            }
        }

        if (purchaseData != null) {
            params.put("paymentID", purchaseData.getPaymentId());
            params.put("productIdentifier", purchaseData.getProductId());
            params.put("receipt", purchaseData.getReceipt());

            try {
                String payload = purchaseData.getDeveloperPayload();

                // A null or empty payload is skipped, so no developerPayload key is written.
                if (!TextUtils.isEmpty(payload)) {
                    // The payload is read as Base64-encoded JSON and logged pretty-printed with a
                    // two-space indent. A payload that is not Base64 or not JSON is left out.
                    params.put("developerPayload",
                            new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))).toString(2));
                }
            } catch (JSONException | IllegalArgumentException e) {
                // A decoding failure is printed and swallowed, so the entry is still logged, only
                // without developerPayload.
                e.printStackTrace();
            }
        }

        if (extras != null) {
            // Extras are added last, so an extra whose key matches a built-in field, such as
            // productIdentifier, overwrites it.
            params.putAll(extras);
        }

        AuditLogger.createLogger(config.getApplicationContext()).log(LOG_TAG, level, msg, params);
    }

    static void logDebug(@NonNull OneStoreBillingClient config, @NonNull String action,
                         @NonNull String msg, @Nullable String userId) {
        log(config, LogLevel.DEBUG, action, msg, userId, null, null, null);
    }

    static void logFatal(@NonNull OneStoreBillingClient config, @NonNull String action,
                         @NonNull String msg, @Nullable String userId, @Nullable IapResult result) {
        log(config, LogLevel.FATAL, action, msg, userId, result, null, null);
    }

    static void logProductError(@NonNull OneStoreBillingClient config, @NonNull String action,
                                @NonNull String msg, @Nullable String userId,
                                @Nullable IapResult result, @Nullable IapProduct product) {
        // extras stays null when no product is given, so the entry then carries only the common
        // and error fields.
        Map<String, Object> extras = null;

        if (product != null) {
            extras = new HashMap<>();
            extras.put("productSeq", product.getProductSequence());
            extras.put("productIdentifier", product.getProductId());
            extras.put("productType", product.getProductType());
            extras.put("productActivated", product.isActivated());
        }

        // Product errors are always logged at FATAL level, whatever the result says.
        log(config, LogLevel.FATAL, action, msg, userId, result, null, extras);
    }

    static void logPurchaseError(@NonNull OneStoreBillingClient config,
                                 @NonNull String action, @NonNull String msg,
                                 @Nullable String userId, @Nullable IapResult result,
                                 @Nullable PurchaseData purchaseData) {
        log(config, LogLevel.FATAL, action, msg, userId, result, purchaseData, null);
    }

    static void logWithExtras(@NonNull OneStoreBillingClient config, @NonNull String action,
                              @NonNull String msg, @Nullable String userId,
                              @Nullable Map<String, Object> extras) {
        log(config, LogLevel.DEBUG, action, msg, userId, null, null, extras);
    }

    static void logPurchase(@NonNull OneStoreBillingClient config, @NonNull String action,
                            @NonNull String msg, @Nullable String userId, @Nullable PurchaseData purchaseData) {
        log(config, LogLevel.DEBUG, action, msg, userId, null, purchaseData, null);
    }
}
