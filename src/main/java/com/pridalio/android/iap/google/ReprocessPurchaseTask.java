package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

/**
 * Reprocesses only those purchases of one SKU type whose product id equals sku.
 */
public class ReprocessPurchaseTask extends ReprocessTask<Void> {

    private static final String TAG = "ReprocessPurchaseTask";
    @NonNull
    private final String skuType;
    @NonNull
    private final String sku;

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param skuType         상품 타입
     * @param sku             재처리할 상품 아이디
     * @param userId          현재 단말에 로그인된 아이디
     */
    ReprocessPurchaseTask(@NonNull GoogleBillingClient purchaseManager, @NonNull String skuType, @NonNull String sku, @NonNull String userId) {
        super(purchaseManager, "REPROCESS_PURCHASE", userId);

        this.skuType = skuType;
        this.sku = sku;
    }

    /**
     * 구매된 상품의 지불을 다시 처리한다.
     *
     * @return null
     * @throws IapException 지불 실패 시
     */
    @WorkerThread
    @NonNull
    @Override
    public Void execute() throws IapException {
        return reprocess();
    }

    /**
     * 구매된 상품의 지불을 다시 처리한다.
     *
     * @return null
     * @throws IapException 지불 실패 시
     */
    @WorkerThread
    @NonNull
    public Void reprocess() throws IapException {
        IapLog.d(TAG, "Execute the purchase reprocessing task.\n" +
                "skuType: " + skuType + "\n" +
                "sku: " + sku);

        List<BillingPurchase> purchaseList = queryPurchases(skuType);

        IapPurchase iapPurchase = null;
        // Every matching purchase is processed, not just the first. The first processing failure
        // propagates and stops the loop.
        for (BillingPurchase purchase : purchaseList) {
            IapLog.d(TAG, "Purchase: " + purchase);
            if (sku.equals(purchase.getProductId())) {
                reportStatus("Reprocess purchase (skuType: " + skuType + ", sku: " + sku + ").");
                iapPurchase = processPurchase(purchase);
            }
        }

        IapLog.d(TAG, "Purchase reprocessing task finished: " + iapPurchase);

        // Always returns null, so callers learn of a failure only through the exception.
        return null;
    }
}
