package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * 이미 구매 예약이 되어 있는 결제건을 검증, 저장 요청 할때 필요한 파라미터 입니다.
 *
 * @see Mobill
 *
 */
public class ReservedVerificationParams {

    @NonNull
    private final String productId;

    /**
     * Required by build(); NonReservedVerificationParams has no such field and carries price,
     * currency, user and country instead.
     */
    @NonNull
    private final String paymentSequence;

    @NonNull
    private final String purchaseData;

    /**
     * Optional; build() never checks it.
     */
    @Nullable
    private final String purchaseSignature;

    /**
     * Private, so only Builder.build() creates instances, after its checks.
     */
    private ReservedVerificationParams(@NonNull String productId,
                                       @NonNull String paymentSequence,
                                       @NonNull String purchaseData,
                                       @Nullable String purchaseSignature) {
        this.productId = productId;
        this.paymentSequence = paymentSequence;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
    }

    /**
     * 기구매 예약 된 ReservedVerificationParams 객체를 생성하기 위해 Builder 객체를 생성합니다.
     *
     * @return {@link ReservedVerificationParams.Builder}
     */
    public static Builder newBuilder() {
        // Each call returns a fresh Builder with every field null.
        return new Builder();
    }

    /**
     * 구매 예약이 완료되면 응답 받은 결제 요청 일련번호를 반환합니다.
     *
     * @return 구매 예약이 완료되면 응답 받은 결제 요청 일련번호
     */
    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 구매하려는 아이템(상품)의 아이디를 반환합니다.
     *
     * @return 구매하려는 아이템(상품)의 아이디
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 구글 플레이로 받은 vendor의 결제 정보를 반환합니다.
     *
     * @return 구글 플레이로 받은 vendor의 결제 정보
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 구글 플레이로 받은 vendor의 결제 정보에 대한 서명 정보를 반환합니다.
     *
     * @return 구글 플레이로 받은 vendor의 결제 정보에 대한 서명 정보
     */
    @Nullable
    public String getPurchaseSignature() {
        // May return null when no signature was set.
        return purchaseSignature;
    }

    /**
     * ReservedVerificationParams 객체를 생성하기 위한 Builder 클래스입니다.
     *
     */
    public static class Builder {

        /**
         * Setters store values without checking; checking happens only in build().
         */
        @Nullable
        private String productId;

        @Nullable
        private String paymentSequence;

        @Nullable
        private String purchaseData;

        @Nullable
        private String purchaseSignature;

        /**
         * ReservedVerificationParams 객체를 생성합니다.
         *
         * @return {@link ReservedVerificationParams}
         */
        public ReservedVerificationParams build() {
            // The checks run in this order before construction; purchaseSignature is not checked
            // and may stay null.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");

            // The builder keeps its values, so repeated build() calls yield separate instances.
            return new ReservedVerificationParams(productId, paymentSequence, purchaseData, purchaseSignature);
        }

        /**
         * 구매 요청 후 응답받은 결제 요청 일련번호를 설정합니다.
         *
         * @param paymentSequence 구매 요청 후 응답받은 결제 요청 일련번호
         * @return 설정된 Builder 객체
         */
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            // Expected to be the sequence returned by an earlier reservation request.
            this.paymentSequence = paymentSequence;

            return this;
        }

        /**
         * 구매하려는 아이템(상품)의 아이디를 설정합니다.
         *
         * @param productId 구매하려는 아이템(상품)의 아이디
         * @return 설정된 Builder 객체
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;

            return this;
        }

        /**
         * 구글 플레이로 받은 vendor의 결제 정보를 설정합니다.
         *
         * @param purchaseData 구글 플레이로 받은 vendor의 결제 정보
         * @return 설정된 Builder 객체
         */
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;

            return this;
        }

        /**
         * 구글 플레이로 받은 vendor의 결제 정보에 대한 서명 정보를 설정합니다.
         *
         * @param purchaseSignature 구글 플레이로 받은 vendor의 결제 정보에 대한 서명 정보
         * @return 설정된 Builder 객체
         */
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            // Passing null clears a signature set earlier.
            this.purchaseSignature = purchaseSignature;

            return this;
        }
    }
}
