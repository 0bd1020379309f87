/*
 * Returns the consumable purchases for one user on a worker thread. query rejects an empty user id
 * with result code 9. It then reprocesses in-app purchases through ReprocessPurchasesTask and only
 * afterwards fetches the consumable list from the billing client. Fetch failures are logged to
 * logcat and to PaymentLogger under QUERY_CONSUMABLE_PURCHASES and then rethrown. A non-empty
 * result is logged with only product and payment ids.
 */
package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Class that queries consumable purchases.
 */
class QueryConsumablePurchasesTask implements IapTask<List<IapPurchase>> {

    /** Tag string for logging. */
    private static final String TAG = "QueryConsumablePurchasesTask";
    /** BillingClient. */
    @NonNull
    private final GoogleBillingClient billingClient;
    /** User Id. */
    @Nullable
    private final String userId;

    /**
     * Constructor.
     *
     * @param billingClient The GoogleBillingClient.
     * @param userId The user id.
     */
    QueryConsumablePurchasesTask(@NonNull final GoogleBillingClient billingClient,
                                 @Nullable final String userId) {
        this.billingClient = billingClient;
        this.userId = userId;
    }

    /** Queries the consumable purchases. */
    @NonNull
    private List<IapPurchase> fetchConsumablePurchases(@NonNull final String userId) throws IapException {
        // A failure is logged both to logcat and to PaymentLogger, then rethrown to the caller.
        try {
            return billingClient.getConsumablePurchases(userId);
        } catch (final IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            reportError(e);
            throw e;
        }
    }

    private void reportError(@NonNull final IapException exception) {
        PaymentLogger.log(
                billingClient, "QUERY_CONSUMABLE_PURCHASES", exception.getMessage(), userId, exception.getResult());
    }

    /**
     * Each entry holds only productId and paymentId; for example, two purchases give a two-element
     * JSON array under consumablePurchases.
     */
    private void reportSuccess(@NonNull final String message,
                               @NonNull final List<IapPurchase> purchases) {
        final List<Map<String, String>> resultList = new ArrayList<>();

        for (final IapPurchase purchase: purchases) {
            final Map<String, String> result = new HashMap<>();

            result.put("productId", purchase.getProductId());
            result.put("paymentId", purchase.getPaymentId());
            resultList.add(result);
        }

        final Map<String, Object> extras = new HashMap<>();
        try {
            extras.put("consumablePurchases", new Json(resultList).toString());
        } catch (JSONException e) {
            // If serialization fails, the stack trace is printed and the entry is still logged,
            // without the consumablePurchases extra.
            e.printStackTrace();
        }

        PaymentLogger.log(
                billingClient, "QUERY_CONSUMABLE_PURCHASES", message, userId, extras);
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

    /**
     * Runs in order: the user check, the in-app reprocess, then the fetch. The fetch therefore
     * sees any changes the reprocess made.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchase> query() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task."
                + "\nuserId: " + userId);

        // check the user id
        if (TextUtil.isEmpty(userId)) {
            // Uses result code 9 with no message, matching the activated query task's check for a
            // missing user.
            final IapException e = new IapException(9);
            reportError(e);
            throw e;
        }

        // reprocess consumable purchases
        new ReprocessPurchasesTask(billingClient, "inapp", userId)
                .reprocess();

        // get consumable purchases
        final List<IapPurchase> purchases = fetchConsumablePurchases(userId);
        // Reached only after both the reprocess and the fetch succeed. An IapException from the
        // reprocess ends the query before fetching and is not logged by this task.
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);

        // An empty list is returned without writing a success entry.
        if (!purchases.isEmpty()) {
            reportSuccess("Consumable purchases query was successful(" + purchases.size() + " purchases).", purchases);
        }

        return purchases;
    }
}
