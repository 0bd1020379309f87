/*
 * Fetches the purchases the billing client reports as activated for one user, on a worker thread.
 * query rejects an empty user id with result code 9, then asks the client for the purchases.
 * Failures are logged to logcat and to PaymentLogger under QUERY_ACTIVATED_PURCHASES, then
 * rethrown. A non-empty result is logged as a JSON summary of product, payment and original
 * payment ids, and the list is returned unchanged.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Class that queries activated purchases.
 */
class QueryActivatedPurchasesTask implements IapTask<List<IapPurchase>> {

    /** Tag string for logging. */
    private static final String TAG = "QueryActivatedPurchasesTask";
    /** BillingClient. */
    @NonNull
    private final GoogleBillingClient billingClient;
    /** User Id. */
    @Nullable
    private final String userId;

    /**
     * Constructor.
     *
     * @param billingClient the GoogleBillingClient.
     * @param userId The user id.
     */
    QueryActivatedPurchasesTask(@NonNull final GoogleBillingClient billingClient,
                                @Nullable final String userId) {
        this.billingClient = billingClient;
        this.userId = userId;
    }

    /** Query the activated purchases. */
    @NonNull
    private List<IapPurchase> fetchActivatedPurchases(@NonNull final String userId) throws IapException {
        // A failure is logged both to logcat and to PaymentLogger, then rethrown so that
        // GoogleIapServiceImpl can pass the exception's result to its listener.
        try {
            return billingClient.getActivatedPurchases(userId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            reportError(e);
            throw e;
        }
    }

    private void reportError(@NonNull final IapException exception) {
        PaymentLogger.log(
                billingClient,
                "QUERY_ACTIVATED_PURCHASES",
                exception.getMessage(),
                userId,
                exception.getResult());
    }

    /**
     * Builds one map per purchase. For example, a purchase with product "p1", payment "x2" and
     * original payment "x1" becomes {productId=p1, paymentId=x2, originalPaymentId=x1}. A purchase
     * without an original payment id omits that key.
     */
    private void reportSuccess(@NonNull final String message,
                               @NonNull final List<IapPurchase> purchases) {
        final List<Map<String, String>> resultList = new ArrayList<>();

        for (final IapPurchase purchase: purchases) {
            final Map<String, String> result = new HashMap<>();

            result.put("productId", purchase.getProductId());
            result.put("paymentId", purchase.getPaymentId());
            final String originalPaymentId = purchase.getOriginalPaymentId();
            if (originalPaymentId != null) {
                result.put("originalPaymentId", originalPaymentId);
            }
            resultList.add(result);
        }

        final Map<String, Object> extras = new HashMap<>();
        try {
            extras.put("activatedPurchases", new Json(resultList).toString());
        } catch (JSONException e) {
            // If serialization fails, the stack trace is printed and the entry is still logged,
            // without the activatedPurchases extra.
            e.printStackTrace();
        }

        PaymentLogger.log(
                billingClient,
                "QUERY_ACTIVATED_PURCHASES",
                message,
                userId,
                extras);
    }

    /*
     ****************************************************************************************
     * IapTask impl
     ****************************************************************************************
     */

    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchase> execute() throws IapException {
        return query();
    }

    /** Queries activated purchase list. */
    @NonNull
    @WorkerThread
    public List<IapPurchase> query() throws IapException {
        IapLog.d(TAG, "Execute the activated purchase query task."
                + "\nuserId: " + userId);

        // TextUtils.isEmpty is true for both null and "", so either value fails here before any
        // billing call.
        if (TextUtils.isEmpty(userId)) {
            IapException e = new IapException(9);
            reportError(e);
            throw e;
        }

        final List<IapPurchase> purchases = fetchActivatedPurchases(userId);
        IapLog.d(TAG, "Activated purchases query was successful: " + purchases);

        // An empty list is returned without writing a success entry.
        if (!purchases.isEmpty()) {
            reportSuccess("Activated purchases query was successful(" + purchases.size() + " purchases).", purchases);
        }

        return purchases;
    }
}
