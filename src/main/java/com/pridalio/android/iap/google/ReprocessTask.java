package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

/**
 * Shared payload handling and error reporting for reprocess tasks. The operation string tags every
 * status and error report a subclass sends.
 */
abstract class ReprocessTask<T> implements IapTask<T> {

    private static final String TAG = "ReprocessTask";

    @NonNull
    private final String operation;

    @NonNull
    private final String userId;

    @NonNull
    private final GoogleBillingClient purchaseManager;

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param operation       Operation
     * @param userId          현재 단말에 로그인된 아이디
     */
    ReprocessTask(@NonNull GoogleBillingClient purchaseManager, @NonNull String operation, @NonNull String userId) {
        this.purchaseManager = purchaseManager;
        this.operation = operation;
        this.userId = userId;
    }

    /**
     * 구매 내역을 재처리한다.
     *
     * @param purchase 구매 내역
     * @return {@link IapPurchase}
     * @throws IapException 처리 실패 시
     */
    @NonNull
    IapPurchase processPurchase(@NonNull BillingPurchase purchase) throws IapException {
        IapPurchase iapPurchase;

        // Payload formats are tried in a fixed order: reserved, current, legacy, then one derived
        // from product data. The first that parses decides how the purchase is processed.
        ReservedPurchasePayload reservedPayload = PurchaseOwnerResolver.findReservedPayload(purchase);
        if (reservedPayload != null) {
            // 예약된 결제의 개발자 페이로드인 경우
            iapPurchase = processReservedPayload(purchase, reservedPayload);
        } else {
            LegacyPurchasePayload payload = PurchaseOwnerResolver.parsePayload(purchase);
            if (payload != null) {
                // 정상적인 개발자 페이로드인 경우
                iapPurchase = processLegacyPayload(purchase, payload);
            } else {
                payload = PurchaseOwnerResolver.parseLegacyPayload(purchase);
                if (payload != null) {
                    // 이전 버전의 개발자 페이로드인 경우
                    iapPurchase = processLegacyPayload(purchase, payload);
                } else {
                    // The product and details queries run only when no stored payload parses.
                    // Either failure is reported with the purchase and rethrown.
                    IapProduct product = queryProduct(purchase);
                    BillingProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);

                    // 페이로드를 해석할 수 없으면 상품 정보로 페이로드를 구한다.
                    payload = PurchaseOwnerResolver.resolvePayload(product, productDetails, purchase);
                    if (payload != null) {
                        iapPurchase = processLegacyPayload(purchase, payload);
                    } else {
                        // Last resort when the purchase itself yields no payload: the payload is
                        // built from the current userId.
                        payload = PurchaseOwnerResolver.resolvePayload(product, productDetails, userId);
                        iapPurchase = processLegacyPayload(purchase, payload);
                    }
                }
            }
        }

        return iapPurchase;
    }

    /**
     * 현재까지 구매된 상품 내역을 조회한다.
     *
     * @param skuType 상품 타입
     * @return 상품 내역 목록
     * @throws IapException 조회 실패 시
     */
    @NonNull
    List<BillingPurchase> queryPurchases(@NonNull String skuType) throws IapException {
        List<BillingPurchase> purchaseList;
        try {
            purchaseList = purchaseManager.queryBillingPurchases(skuType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            // No single purchase is involved here, so the error is reported without one.
            reportError(e);
            throw e;
        }
        return purchaseList;
    }

    @NonNull
    GoogleBillingClient getPurchaseManager() {
        return purchaseManager;
    }

    /**
     * 상태 및 설명 메시지를 보고한다.
     *
     * @param message 설명 메시지
     */
    void reportStatus(@NonNull String message) {
        PaymentLogger.log(purchaseManager, operation, message, userId);
    }

    @NonNull
    String getUserId() {
        return userId;
    }

    /**
     * 구매 내역을 재처리한다.
     *
     * @param purchase             구매 내역
     * @param reservedPurchasePayload 개발자 페이로드에 저장된 정보
     * @return {@link IapPurchase}
     * @throws IapException 처리 실패 시
     */
    @NonNull
    private IapPurchase processReservedPayload(@NonNull BillingPurchase purchase, @NonNull ReservedPurchasePayload reservedPurchasePayload) throws IapException {
        // Reserved payloads go through package verification, while every other format goes through
        // LegacyPurchaseProcessor.
        return new PackageVerifyPurchaseTask(purchaseManager, purchase, reservedPurchasePayload).runVerification();
    }

    /**
     * 구매 내역을 재처리한다.
     *
     * @param purchase       구매 내역
     * @param payloadToApply 개발자 페이로드에 저장된 정보
     * @return {@link IapPurchase}
     * @throws IapException 처리 실패 시
     */
    @NonNull
    private IapPurchase processLegacyPayload(@NonNull BillingPurchase purchase, @NonNull LegacyPurchasePayload payloadToApply) throws IapException {
        return new LegacyPurchaseProcessor(purchaseManager, purchase, payloadToApply).process();
    }

    /**
     * 구매된 상품의 가격 등 상세 정보를 조회한다.
     *
     * @param skuType  상품 타입
     * @param purchase 구매 내역
     * @return {@link BillingProductDetails}
     * @throws IapException 조회 실패 시
     */
    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull String skuType, @NonNull BillingPurchase purchase) throws IapException {
        BillingProductDetails productDetails;
        try {
            productDetails = purchaseManager.queryProductDetails(GoogleBillingClient.toIabType(skuType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            reportError(e, purchase);
            throw e;
        }
        return productDetails;
    }

    private void reportError(@NonNull IapException e) {
        reportError(e, null);
    }

    private void reportError(@NonNull IapException e, @Nullable BillingPurchase purchase) {
        PaymentLogger.log(purchaseManager, operation, e.getMessage(), userId, e.getResult(), purchase);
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
