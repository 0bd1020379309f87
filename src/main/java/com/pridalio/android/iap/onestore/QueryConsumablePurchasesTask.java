/*
 * Returns the user's consumable purchases. It first runs ReprocessPurchasesTask for the "inapp"
 * type, then asks the billing client for the list. A missing user id fails with code 9 before
 * either step. Query failures are logged as fatal and rethrown. A non-empty result is logged with
 * each purchase's product and payment id, serialized as JSON. execute delegates to query, so the
 * task can also run as a generic IapTask.
 */
package com.pridalio.android.iap.onestore;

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
 * 소비 되지 않은 상품들의 구매 정보를 가져오는 작업.
 *
 * 정보를 가져오기 전 완료되지 않은 구매에 대한 처리를 진행하고,
 * 유저의 아이디를 토대로 관련 구매 정보를 가져온다.
 *
 * @see ReprocessPurchasesTask
 */
class QueryConsumablePurchasesTask implements IapTask {

    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final OneStoreBillingClient client;
    @Nullable
    private final String userId;

    QueryConsumablePurchasesTask(
            @NonNull OneStoreBillingClient client, @Nullable String userId) {
        this.client = client;
        this.userId = userId;
    }

    /**
     * Wraps the client call so each failure is written to the local log and to OneStoreLogger
     * before it is rethrown to query.
     */
    @NonNull
    private List<IapPurchase> queryPurchases(@NonNull String userId) throws IapException {
        try {
            return client.queryConsumablePurchases(userId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            reportQueryError(exception);
            throw exception;
        }
    }

    private void reportQueryError(@NonNull IapException exception) {
        OneStoreLogger.logFatal(client, "QUERY_CONSUMABLE_PURCHASES",
                exception.getMessage(), userId, exception.getResult());
    }

    /**
     * Builds one map per purchase, holding only productId and paymentId, and sends the list as a
     * JSON string under "consumablePurchases".
     */
    private void reportQuerySuccess(@NonNull String message,
                                    @NonNull List<IapPurchase> purchaseList) {
        List<Map<String, String>> purchasesMap = new ArrayList<>();
        for (IapPurchase purchase : purchaseList) {
            Map<String, String> purchaseMap = new HashMap<>();
            purchaseMap.put("productId", purchase.getProductId());
            purchaseMap.put("paymentId", purchase.getPaymentId());

            purchasesMap.add(purchaseMap);
        }

        Map<String, Object> extras = new HashMap<>();
        try {
            Json json = new Json(purchasesMap);
            extras.put("consumablePurchases", json.toString());
        } catch (JSONException e) {
            // The log entry is still sent if serialization fails, just without the
            // "consumablePurchases" extra.
            e.printStackTrace();
        }

        OneStoreLogger.logWithExtras(client, "QUERY_CONSUMABLE_PURCHASES", message, userId, extras);
    }

    @NonNull
    @WorkerThread
    @Override
    public Object execute() throws IapException {
        return query();
    }

    @NonNull
    @WorkerThread
    public List<IapPurchase> query() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.\nuserId: " + userId);

        // 유저 아이디가 등록되어 있지 않을 때
        if (TextUtil.isEmpty(userId)) {
            // Uses the constructor that takes only a code, so the message comes from IapException.
            IapException exception = new IapException(9);

            reportQueryError(exception);
            throw exception;
        }

        // 완료되지 않은 구매 요청을 요청하고 있던 상태였다면, 완료 처리를 해준다
        // 소비성 아이템만 처리적용 된다.
        new ReprocessPurchasesTask(client, "inapp", userId).reprocessPurchases();

        // Any reprocessing exception propagates out of query before this line runs, so no purchase
        // list is fetched in that case.
        List<IapPurchase> purchaseList = queryPurchases(userId);

        IapLog.d(TAG, "Consumable purchases query was successful: " + purchaseList);

        // An empty list is returned without a success log entry.
        if (!purchaseList.isEmpty()) {
            String message = "Consumable purchases query was successful("
                    + purchaseList.size() + " purchases).";
            reportQuerySuccess(message, purchaseList);
        }

        return purchaseList;
    }

}
