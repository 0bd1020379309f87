package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 미지급 상품의 재처리를 수행하는 태스크.
 */
class ReprocessPurchasesTask extends ReprocessTask<List<IapPurchaseResult>> {

    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final List<String> skuTypes;

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param skuType         상품 타입
     * @param userId          현재 단말에 로그인된 아이디
     */
    ReprocessPurchasesTask(@NonNull GoogleBillingClient purchaseManager, @NonNull String skuType, @NonNull String userId) {
        // Convenience form for a single type. The resulting list cannot be modified.
        this(purchaseManager, Collections.singletonList(skuType), userId);
    }

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param skuTypes        상품 타입 목록
     * @param userId          현재 단말에 로그인된 아이디
     */
    private ReprocessPurchasesTask(@NonNull GoogleBillingClient purchaseManager, @NonNull List<String> skuTypes, @NonNull String userId) {
        super(purchaseManager, "REPROCESS_PURCHASES", userId);
        this.skuTypes = skuTypes;
    }

    /**
     * Arrays.asList wraps the array, so later changes to the array show through this task's list.
     */
    ReprocessPurchasesTask(@NonNull GoogleBillingClient purchaseManager, @NonNull String[] skuTypes, @NonNull String userId) {
        this(purchaseManager, Arrays.asList(skuTypes), userId);
    }

    /**
     * 미지급 상품을 다시 처리한다.
     *
     * @return 미지급 처리에 대한 결과 값
     * @throws IapException 미지급 처리 실패 시
     */
    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> execute() throws IapException {
        return reprocess();
    }

    /**
     * 미지급 상품을 다시 처리한다.
     *
     * @return 미지급 처리에 대한 결과 값
     * @throws IapException 미지급 처리 실패 시
     */
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> reprocess() throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task.\n" +
                "skuTypes: " + skuTypes);

        List<IapPurchaseResult> results = new ArrayList<>();
        for (String skuType : skuTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + skuType + ")");
            // A failed purchase query for any type aborts the whole run, including the legacy step
            // below. Failures on single purchases only become failed results.
            List<BillingPurchase> purchaseList = queryPurchases(skuType);

            if (!purchaseList.isEmpty()) {
                reportStatus("Reprocess purchases(skuType: " + skuType + ", " + purchaseList.size() + " purchases).");
            }

            for (BillingPurchase purchase : purchaseList) {
                IapLog.d(TAG, "Purchase: " + purchase);

                IapPurchaseResult result;
                try {
                    IapPurchase iapPurchase = processPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                    result = new IapPurchaseResult(e);
                }

                results.add(result);
            }
        }

        // Legacy database records are reprocessed last, after every SKU type. Their results are
        // appended after the store purchases, and their failures never throw.
        ReprocessLegacyPurchasesTask task = new ReprocessLegacyPurchasesTask(getPurchaseManager(), getUserId());
        results.addAll(task.reprocess());

        IapLog.d(TAG, "Purchases reprocessing task finished: " + results);
        return results;
    }
}
