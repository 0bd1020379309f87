package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import java.util.List;

public interface MobillClient {

    /**
     * MobillClient 인스턴스를 생성할 수 있는 빌더 클래스. setter 역할을 담당합니다.
     * MobillClient instance를 생성하지 않으면 MobillClient를 동작시킬 수 없습니다.
     */
    class Builder {
        private String appKey;
        private String storeCode;
        private String packageName;
        /**
         * Defaults to REAL, so only the other three fields have to be set before build().
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * builder 객체로부터 {@link MobillClient} 인스턴스를 생성합니다.
         *
         * @return 빌더 클래스로 구성된 값을 바탕으로 MobillClient 객체를 반환합니다.
         */
        public MobillClient build() {
            // Checked in this order, so the first missing value decides the exception message.
            // setServiceZone(null) is accepted by the setter and rejected only here.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Each call creates a new client. Setter calls made on this builder afterwards do not
            // change a client that was already built.
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }


    /**
     * Carries only a MobillResult; there is no payload to read.
     */
    interface ChangeStatusFinishedListener {
        void onChangeStatusFinished(@NonNull MobillResult result);
    }


    interface ConsumeResponseListener {
        void onConsumeResponse(@NonNull MobillResult result);
    }


    interface OnReserveFinishedListener {
        void onReserveFinished(@NonNull MobillResult result, @Nullable MobillReservation reservation);
    }


    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull MobillResult result, @Nullable List<MobillProductDetails> productDetails);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull MobillResult result, @Nullable List<MobillPurchase> purchases);
    }


    interface VerifyResponseListener {
        void onVerifyResponse(@NonNull MobillResult result, @Nullable MobillPurchase purchase);
    }


    /**
     * MobiLL SDK와 웹스토어 결제 서버 사이에 상태를 변경합니다.
     * <p>
     * 주의: onReserveFinished 리스너 호출후 반환된 access token을 이용하여 상태를 변경하지 않으면 해당 access token은 영구적으로 유효하지 않게 됩니다.
     *
     * @param params ChangeStatusParams
     */
    void changePurchaseStatusAsync(
            @NonNull ChangeStatusParams params,
            @NonNull ChangeStatusFinishedListener listener);

    /**
     * MobiLL SDK와 웹스토어 결제 서버 사이에 상태를 변경합니다.
     * <p>
     * 주의: onReserveFinished 리스너 호출후 반환된 access token을 이용하여 상태를 변경하지 않으면 해당 access token은 영구적으로 유효하지 않게 됩니다.
     *
     * @param params ChangeStatusParams
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;


    /**
     * 소모성 아이템 (consumable) 구매를 서버에 기록합니다.
     * <p>
     * 참고: 결제 서버와 google store다른 사용자가 같은 물품을 구매한경우 onConsumeResponse 리스너로 ERROR가 반환이 됩니다.
     * <p>
     * 이 작업은 비동기 (asynchronous)로 수행됩니다.
     *
     * @param listener 소비 결과를 받을 리스너
     */
    void consumePurchaseAsync(
            @NonNull ConsumptionParams params,
            @NonNull ConsumeResponseListener listener);


    /**
     * 소모성 아이템 (consumable) 구매를 서버에 기록합니다.
     * <p>
     * 참고: 결제 서버와 google store다른 사용자가 같은 물품을 구매한경우 onConsumeResponse 리스너로 ERROR가 반환이 됩니다.
     * <p>
     * 이 작업은 동기 (synchronous)로 수행됩니다.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumptionParams params) throws MobillException;


    /**
     * 현재 구입한 아이템을 검색한다.
     * <p>
     * 이 작업은 비동기 (asynchronous)로 수행됩니다.
     * <p>
     * 취소가 된 상태의 아이템이면 결제 서버에서 결과가 반환되지 않습니다.
     */
    void queryActivatedPurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener);

    /**
     * 현재 구입한 아이템을 검색한다.
     * <p>
     * 이 작업은 동기 (synchronous)로 수행됩니다.
     * <p>
     * 취소가 된 상태의 아이템이면 결제 서버에서 결과가 반환되지 않습니다.
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryActivatedPurchases(@NonNull String userId) throws MobillException;


    /**
     * 소모품 (consumable)로 구매한 아이템을 검색한다.
     * <p>
     * 이 작업은 비동기 (asynchronous)로 수행됩니다.
     * <p>
     * 구매는 되었지만 웹스토어 결제 서버와 관련한 문제로 결제가 취소된 아이템의 경우 결제 배열에서 빠져있을 수 있습니다.
     */
    void queryConsumablePurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener);

    /**
     * 소모품 (consumable)로 구매한 아이템을 검색한다. 서버 에러로 결제가 취소된 아이템은 포함되어 있지 않다.
     * <p>
     * 이 작업은 동기 (synchronous)로 수행됩니다.
     * <p>
     * 구매는 되었지만 웹스토어 결제 서버와 관련한 문제로 결제가 취소된 아이템의 경우 결제 배열에서 빠져있을 수 있습니다.
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException;


    /**
     * 구매 가능한 전체 상품 목록을 서버에 요청하는 요청한 결과를 리스너로 넘겨주게 됩니다.
     * <p>
     * 이 작업은 비동기 (asynchronous)로 수행됩니다.
     */
    void queryProductDetailsAsync(@NonNull ProductDetailsResponseListener listener, boolean useCache);

    /**
     * 구매 가능한 전체 상품 목록을 서버에 요청해서 그 결과를 반환합니다.
     *
     * @param useCache 물품 정보 query 결과를 cache한걸 사용할지 여부, true이면 cache된 정보가 있을 경우 cache된 정보를 사용
     * @return 물품 정보 목록
     */
    @WorkerThread
    @NonNull
    List<MobillProductDetails> queryProductDetails(boolean useCache) throws MobillException;


    /**
     * 웹스토어 결제 서버에서 구매 요청을 담당하는 부분입니다. 서버로 부터 현재 구매하려고 하는 아이템에 대해 발행된 트랜젝션 ID를 수신해서 결과를 리스너로 넘겨준다.
     * <p>
     * TIP: function 수행을 통해 발행된 트렌젝션 ID를 이용하여 gamebase iap function을 통해 구매를 요청한다. 구매 요청을 완료한 다음은 gamebase iap verify function
     * 으로 발행된 receipt 값을 받고 {@link #changePurchaseStatusAsync(ChangeStatusParams, ChangeStatusFinishedListener)}를 매개변수 {@code VERIFY_COMPLETED} 값으로 호출해서 처리 완료됨을 반드시
     * 서버로 보내주어야 한다.
     */
    void reservePurchaseAsync(@NonNull ReservationParams params, @NonNull OnReserveFinishedListener listener);

    /**
     * 웹스토어 결제 서버에서 구매 요청을 담당하는 부분입니다. 서버로 부터 현재 구매하려고 하는 아이템에 대해 발행된 트랜젝션 ID를 수신해서 결과를 반환합니다.
     * <p>
     * TIP: 발행된 트렌젝션 ID는 이후 gamebase iap function을 통한 구매 요청 단계에 사용된다.
     */
    @WorkerThread
    @NonNull
    MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;


    /**
     * 결제 서버로부터 발행된 비승인 검증용 receipt가 위변조는 없는지 확인한다. google store와 apple store간 결제수단이 다른 사용자 이니깐 동일한 충전권에
     * 대해 결제에 실패하더라도 같은 사용자가 결제한 물품일 경우 성공으로 반환한다.
     * <p>
     * TIP: google & apple store를 위한 비승인 결제 검증 단계
     */
    void verifyNonReservedPurchaseAsync(
            @NonNull NonReservedVerificationParams params,
            @NonNull VerifyResponseListener listener);

    /**
     * 결제 서버로부터 발행된 비승인 검증용 receipt가 위변조는 없는지 확인한다. google store와 apple store간 결제수단이 다른 사용자 이니깐 동일한 충전권에
     * 대해 결제에 실패하더라도 같은 사용자가 결제한 물품일 경우 성공으로 반환한다.
     * <p>
     * TIP: google & apple store를 위한 비승인 결제 검증 단계
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyNonReservedPurchase(@NonNull NonReservedVerificationParams params) throws MobillException;


    /**
     * 결제 서버로부터 발행된 검증용 receipt가 위변조는 없는지 확인한다. google store와 apple store간 결제수단이 다른 사용자 이니깐 동일한 충전권에 대해 결제에 실패하더라도 같은
     * 사용자가 결제한 물품일 경우 성공으로 반환한다. 이 작업은 asynchronous로 실행된다.
     */
    void verifyReservedPurchaseAsync(
            @NonNull ReservedVerificationParams params,
            @NonNull VerifyResponseListener listener);

    /**
     * 결제 서버로부터 발행된 검증용 receipt가 위변조는 없는지 확인한다. google store와 apple store간 결제수단이 다른 사용자 이니깐 동일한 충전권에 대해 결제에 실패하더라도 같은
     * 사용자가 결제한 물품일 경우 성공으로 반환함.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException;


    @NonNull String getAppKey();
    @NonNull String getStoreCode();
    @NonNull String getPackageName();
    @NonNull ServiceZone getServiceZone();

    boolean isEnabledAccelerationDomain();
    void setEnabledAccelerationDomain(boolean enabled);
}
