package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * 미리 구매 예약이 되지 않은 결제건을 검증, 저장 요청을 할때 파라미터 입니다.
 *
 * @see Mobill
 *
 */
public class NonReservedVerificationParams {

    @NonNull
    private final String productId;

    @NonNull
    private final String purchaseData;

    /**
     * This is the only optional field; build() never checks it, so it may stay null.
     */
    @Nullable
    private final String purchaseSignature;

    /**
     * Boxed so the builder can tell an unset price from zero; setPrice(0f) stores 0.0 and passes
     * the null check.
     */
    @NonNull
    private final Float price;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String userId;

    @NonNull
    private final String countryCode;

    /**
     * Private, so instances come only from Builder.build(), after its checks.
     */
    private NonReservedVerificationParams(@NonNull String productId,
                                          @NonNull String purchaseData,
                                          @Nullable String purchaseSignature,
                                          @NonNull Float price,
                                          @NonNull String priceCurrencyCode,
                                          @NonNull String userId,
                                          @NonNull String countryCode) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
    }

    /**
     * NonReservedVerificationParams의 객체 생성을 위한 Builder 객체를 생성합니다.
     *
     * @return {@link NonReservedVerificationParams.Builder}
     */
    public static Builder newBuilder() {
        // Each call returns a fresh Builder with every field null.
        return new Builder();
    }

    /**
     * 국가 코드를 반환합니다.
     *
     * @return 국가 코드
     */
    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * 결제 금액을 반환합니다.
     *
     * @return 결제 금액
     */
    public float getPrice() {
        // Unboxes the stored Float, which build() checks with Validate.notNull before any instance
        // exists.
        return price;
    }

    /**
     * 결제 통화 코드를 반환합니다.
     *
     * @return 결제 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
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
     * 구글 플레이로 부터 받은 vendor의 결제 정보를 반환합니다.
     *
     * @return 구글 플레이로부터 받은 vendor의 결제 정보
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 구글 플레이로 부터 받은 vendor의 결제 정보에 대한 서명정보를 반환합니다.
     *
     * @return 구글 플레이로부터 받은 vendor의 결제 정보에 대한 서명 정보
     */
    @Nullable
    public String getPurchaseSignature() {
        // May return null, since build() never requires a signature.
        return purchaseSignature;
    }

    /**
     * 상품 구매를 요청한 사용자(User)의 아이디를 반환합니다.
     *
     * @return 상품 구매를 요청한 사용자(User)의 아이디
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * NonReservedVerificationParams 객체를 생성하기 위한 Builder 클래스입니다.
     *
     */
    public static class Builder {

        /**
         * Every field starts null; setters store values without checking, so checking happens only
         * in build().
         */
        @Nullable
        private String productId;

        @Nullable
        private String purchaseData;

        @Nullable
        private String purchaseSignature;

        /**
         * Null here means setPrice was never called.
         */
        @Nullable
        private Float price;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String userId;

        @Nullable
        private String countryCode;

        /**
         * NonReservedVerificationParams 객체를 생성합니다.
         *
         * @return {@link NonReservedVerificationParams}
         */
        public NonReservedVerificationParams build() {
            // The checks run in this order before the constructor; purchaseSignature is not
            // checked and may be null.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // The builder keeps its values after building, so calling build() again yields another
            // instance with the same or later-set values.
            return new NonReservedVerificationParams(productId, purchaseData, purchaseSignature, price, priceCurrencyCode, userId, countryCode);
        }

        /**
         * 국가 코드를 설정합니다.
         *
         * @param countryCode 국가 코드
         * @return 설정된 Builder 객체
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;

            return this;
        }

        /**
         * 결제 금액을 설정합니다.
         *
         * @param price 결제 금액
         * @return 설정된 Builder 객체
         */
        public Builder setPrice(float price) {
            // The float is autoboxed to Float; any value, including zero or a negative one, is
            // accepted here.
            this.price = price;

            return this;
        }

        /**
         * 결제 통화 코드(KRW/USD/JPY/CNY/TWD 등)를 설정합니다.
         *
         * @param priceCurrencyCode 결제 통화 코드(KRW/USD/JPY/CNY/TWD 등)
         * @return 설정된 Builder 객체
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;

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
         * 구글 플레이로부터 받은 vendor의 구매 정보를 설정합니다.
         *
         * @param purchaseData 구글 플레이로부터 받은 vendor의 구매 정보
         * @return 설정된 Builder 객체
         */
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;

            return this;
        }

        /**
         * 구글로부터 받은 vendor의 구매 정보에 대한 서명 정보를 설정합니다.
         *
         * @param purchaseSignature 구글 플레이로부터 받은 vendor의 구매 정보에 대한 서명 정보
         * @return 설정된 Builder 객체
         */
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            // Passing null clears a signature set earlier.
            this.purchaseSignature = purchaseSignature;

            return this;
        }

        /**
         * 상품 구매를 요청하는 사용자(User)의 아이디를 설정합니다.
         *
         * @param userId 상품 구매를 요청하는 사용자(User)의 아이디
         * @return 설정된 Builder 객체
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;

            return this;
        }
    }
}
