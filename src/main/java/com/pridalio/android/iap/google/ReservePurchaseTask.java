package com.pridalio.android.iap.google;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * 결제를 예약하는 태스크.
 */
class ReservePurchaseTask implements IapTask<IapReservation> {

    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final GoogleBillingClient purchaseManager;

    @NonNull
    private final IapProductDetails productDetails;

    @NonNull
    private final String userId;

    @Nullable
    private final String appKey;

    @Nullable
    private final Map<String, String> extraParams;

    /**
     * 객체를 생성한다.
     *
     * @param purchaseManager GoogleBillingClient 객체
     * @param productDetails {@link IapProductDetails}
     * @param userId 현재 단말에 로그인된 아이디
     * @param appKey 앱 키
     * @param extraParams A Map that holds a custom info. Possible to be null.
     */
    ReservePurchaseTask(@NonNull GoogleBillingClient purchaseManager, @NonNull IapProductDetails productDetails,
                               @NonNull String userId, @Nullable String appKey, @Nullable Map<String, String> extraParams) {
        this.purchaseManager = purchaseManager;
        this.productDetails = productDetails;
        this.userId = userId;
        this.appKey = appKey;
        this.extraParams = extraParams;
    }

    /**
     * 결제를 요청한다.
     *
     * @return {@link IapReservation}
     * @throws IapException 결제 요청에 실패한 경우
     */
    @NonNull
    @WorkerThread
    @Override
    public IapReservation execute() throws IapException {
        return reservePurchase();
    }

    /**
     * 개발자가 정의한 상품 정보를 기반으로 결제를 요청한다.
     *
     * @return {@link IapReservation}
     * @throws IapException 결제 요청에 실패한 경우
     */
    @NonNull
    @WorkerThread
    public IapReservation reservePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task.\n" +
                "productDetails: " + productDetails + "\n" +
                "userId: " + userId);

        // Status is reported before the request, so it is sent even when the reservation then
        // fails.
        reportStatus("Reserve purchase flow(" + productDetails.getProductId() + ").");

        // appKey and extraParams may be null and are passed on unchanged.
        return reserve(productDetails, userId, appKey, extraParams);
    }

    /**
     * 결제를 요청한다.
     *
     * @param productDetails {@link IapProductDetails}
     * @param userId 현재 단말에 로그인된 아이디
     * @param appKey 앱 키
     * @param extraParams A Map that holds a custom info. Possible to be null.
     *
     * @return {@link IapReservation}
     * @throws IapException 결제 요청에 실패한 경우
     */
    @NonNull
    @WorkerThread
    private IapReservation reserve(@NonNull IapProductDetails productDetails, @NonNull String userId,
                                          @Nullable String appKey, @Nullable Map<String, String> extraParams) throws IapException {
        IapReservation reservation;
        try {
            // The price is passed as micros with its currency code, as carried by the product
            // details. For example, 1,990,000 micros in USD is 1.99 USD.
            reservation = purchaseManager.reservePurchase(productDetails.getProductId(), productDetails.getPriceAmountMicros(), productDetails.getPriceCurrencyCode(),
                    userId, appKey, extraParams);
        } catch (IapException e) {
            // The failure is reported together with the product details and rethrown unchanged, so
            // no reservation is returned.
            reportError(e, productDetails);
            throw e;
        }
        return reservation;
    }

    /**
     * 에러 정보를 보고한다.
     *
     * @param exception {@link IapException}
     * @param productDetails {@link IapProductDetails}
     */
    private void reportError(@NonNull IapException exception, @Nullable IapProduct productDetails) {
        // productDetails may be null, and the exception's result is carried into the report.
        PaymentLogger.log(purchaseManager, "RESERVE_PURCHASE", exception.getMessage(), userId, exception.getResult(), productDetails);
    }

    /**
     * 상태 및 설명 메시지를 보고한다.
     *
     * @param message 설명 메시지
     */
    private void reportStatus(@NonNull String message) {
        PaymentLogger.log(purchaseManager, "RESERVE_PURCHASE", message, userId);
    }
}
