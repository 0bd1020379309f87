package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 레거시 데이터베이스에 저장된 구매 내역을 재처리하는 태스크.
 * 재처리에 성공한 구매 내역은 레거시 데이터베이스에서 삭제한다.
 */
class ReprocessLegacyPurchasesTask implements IapTask<List<IapPurchaseResult>> {

    private static final String TAG = "ReprocessLegacyPurchasesTask";

    @NonNull
    private final GoogleBillingClient purchaseManager;

    @NonNull
    private final String userId;

    ReprocessLegacyPurchasesTask(@NonNull GoogleBillingClient purchaseManager, @NonNull String userId) {
        this.purchaseManager = purchaseManager;
        this.userId = userId;
    }

    /**
     * 레거시 구매 내역을 재처리한다.
     *
     * @return 각 결제 건에 대한 처리 결과
     */
    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> execute() throws IapException {
        // reprocess declares no checked exception, so IapException never escapes here. Per-record
        // failures become failed results instead.
        return reprocess();
    }

    /**
     * 레거시 구매 내역을 재처리한다.
     *
     * @return 각 결제 건에 대한 처리 결과
     */
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> reprocess() {
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task.\n" +
                "userId: " + userId);

        // Reads legacy records from a database opened on the billing client's context.
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(purchaseManager.getContext());

        List<LegacyPurchaseDatabase.PurchaseRecord> purchaseRecords = database.queryPurchases();
        // A null result from the database is treated like an empty one: no records and an empty
        // result list.
        IapLog.d(TAG, (purchaseRecords != null ? purchaseRecords.size() : 0) + " legacy purchases exist.");

        List<IapPurchaseResult> results = new ArrayList<>();
        if (purchaseRecords != null) {
            // The status report is skipped when there is nothing to reprocess.
            if (!purchaseRecords.isEmpty()) {
                reportStatus("Reprocess legacy purchases(" + purchaseRecords.size() + " purchases).");
            }

            for (LegacyPurchaseDatabase.PurchaseRecord purchaseRecord : purchaseRecords) {
                BillingPurchase purchase = purchaseRecord.getReceipt();

                IapLog.d(TAG, "Legacy purchase: " + purchase);

                IapPurchaseResult result;
                // A failure on one record does not stop the loop. It becomes a failed result, and
                // the next record is still tried.
                try {
                    IapPurchase iapPurchase = reprocessLegacyPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess legacy purchase: " + e);
                    result = new IapPurchaseResult(e);
                }

                // 처리 성공일 때, 구매내역 db에서 제거한다.
                if (result.isSuccess()) {
                    String paymentSeq = purchaseRecord.getPaymentSeq();
                    IapLog.d(TAG, "Delete the legacy purchase(" + paymentSeq + ") in the database.");
                    reportStatus("Delete the legacy purchase(" + paymentSeq + ") in the database.");
                    // Deletion happens only after success, so a failed record stays in the
                    // database and is retried on a later run. The key is the record's paymentSeq,
                    // not a value read from the receipt.
                    database.deletePurchase(paymentSeq);
                }

                // Results keep database order, one per record, successes and failures alike.
                results.add(result);
            }
        }

        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + results);
        return results;
    }

    /**
     * 레거시 구매 내역을 재처리한다.
     *
     * @param purchase {@link BillingPurchase}
     * @return {@link IapPurchase}
     * @throws IapException 처리 실패 시
     */
    @NonNull
    private IapPurchase reprocessLegacyPurchase(@NonNull BillingPurchase purchase) throws IapException {
        IapPurchase iapPurchase;
        // The stored legacy payload is tried first, and product lookups run only when it cannot be
        // parsed.
        LegacyPurchasePayload payload = PurchaseOwnerResolver.parseLegacyPayload(purchase);
        if (payload != null) {
            iapPurchase = applyPayload(purchase, payload);
        } else {
            // If either lookup fails, the error is reported with the purchase and thrown, and this
            // record ends as a failed result.
            IapProduct product = queryProduct(purchase);
            BillingProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);

            // 페이로드를 해석할 수 없으면 상품 정보로 페이로드를 구한다.
            payload = PurchaseOwnerResolver.resolvePayload(product, productDetails, purchase);
            if (payload != null) {
                iapPurchase = applyPayload(purchase, payload);
            } else {
                // Last resort when the purchase itself yields no payload: the payload is built
                // from the current userId.
                payload = PurchaseOwnerResolver.resolvePayload(product, productDetails, userId);
                iapPurchase = applyPayload(purchase, payload);
            }
        }
        return iapPurchase;
    }

    /**
     * 레거시 정보를 기반으로 구매 내역을 처리한다.
     *
     * @param purchase {@link BillingPurchase}
     * @param payload  {@link LegacyPurchasePayload}
     * @return {@link IapPurchase}
     * @throws IapException 처리 실패 시
     */
    @NonNull
    private IapPurchase applyPayload(@NonNull BillingPurchase purchase, @NonNull LegacyPurchasePayload payload) throws IapException {
        return new LegacyPurchaseProcessor(purchaseManager, purchase, payload).process();
    }

    /**
     * 단일 product 에 대한 가격 등 상세 정보 조회를 요청한다.
     *
     * @param skuType 상품 타입
     * @param purchase {@link BillingPurchase}
     * @return {@link BillingProductDetails}
     * @throws IapException 조회 실패 시
     */
    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull String skuType, @NonNull BillingPurchase purchase) throws IapException {
        BillingProductDetails detail;
        try {
            detail = purchaseManager.queryProductDetails(GoogleBillingClient.toIabType(skuType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e, purchase);
            throw e;
        }
        return detail;
    }

    /**
     * 상태 및 설명 메시지를 보고한다.
     *
     * @param message 설명 메시지
     */
    private void reportStatus(@NonNull String message) {
        PaymentLogger.log(purchaseManager, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    /**
     * 에러 정보를 보고한다.
     *
     * @param exception {@link IapException}
     * @param purchase  {@link BillingPurchase}
     */
    private void reportError(@NonNull IapException exception, @Nullable BillingPurchase purchase) {
        PaymentLogger.log(purchaseManager, "REPROCESS_LEGACY_PURCHASES", exception.getMessage(), userId, exception.getResult(), purchase);
    }

    /**
     * 구매 내역의 상품 정보를 조회한다.
     *
     * @param purchase {@link BillingPurchase}
     * @return {@link IapProduct}
     * @throws IapException 조회 실패 시
     */
    @NonNull
    private IapProduct queryProduct(@NonNull BillingPurchase purchase) throws IapException {
        IapProduct product;
        try {
            product = purchaseManager.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            reportError(e, purchase);
            throw e;
        }
        return product;
    }
}
