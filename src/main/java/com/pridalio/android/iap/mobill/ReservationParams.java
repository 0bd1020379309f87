package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 구매를 예약시 사용되는 정보들을 담는 클래스
 *
 * @see Mobill
 */
public class ReservationParams {

    @NonNull
    private final String productId;

    /**
     * Boxed so an unset price can be told from zero; zero is a valid value.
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
     * Optional, like extras; build() checks neither one.
     */
    @Nullable
    private final String developerPayload;

    /**
     * Optional; the map reference is stored as passed, so later changes the caller makes to that
     * map show through getExtras().
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * Takes values already checked by Builder.build(); nothing is checked again here.
     */
    private ReservationParams(@NonNull String productId,
                              @NonNull Float price,
                              @NonNull String priceCurrencyCode,
                              @NonNull String userId,
                              @NonNull String countryCode,
                              @Nullable String developerPayload,
                              @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * 구매 예약을 위하 ReservationParams 객체 생성을 위한 Builder를 반환합니다.
     *
     * @return {@link ReservationParams.Builder}
     */
    @NonNull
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
     * 개발자 임의의 문자열을 반환합니다.
     *
     * @return 개발자 임의의 문자열
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 부가 정보를 반환합니다.
     *
     * @return 부가 정보
     */
    @Nullable
    public Map<String, String> getExtras() {
        // Returns the same map given to setExtras, or null if none was set.
        return extras;
    }

    /**
     * 상품의 가격을 반환합니다.
     *
     * @return 상품의 가격
     */
    public float getPrice() {
        // Unboxes price, which build() has checked with Validate.notNull.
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
     * 상품 구매를 요청하는 사용자(User)의 아이디를 반환합니다.
     *
     * @return 상품 구매를 요청하는 사용자(User)의 아이디
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * ReservationParams 객체를 생성하기 위한 Builder 클래스
     *
     */
    public static class Builder {

        @Nullable
        private String productId;

        @Nullable
        private Float price;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String userId;

        @Nullable
        private String countryCode;

        @Nullable
        private String developerPayload;

        @Nullable
        private Map<String, String> extras;

        /**
         * Private, so newBuilder() is the only way to get a Builder.
         */
        private Builder() {

        }

        /**
         * ReservationParams를 생성합니다.
         *
         * @return {@link ReservationParams}
         */
        public ReservationParams build() {
            // The checks run in this order before construction; developerPayload and extras are
            // not checked and may be null.
            Validate.notNullOrEmpty(productId, "ProductId cannot be null or empty.");
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            // The builder keeps its values, so build() can be called again for another instance.
            return new ReservationParams(productId, price, priceCurrencyCode, userId, countryCode, developerPayload, extras);
        }

        /**
         * 국가 코드를 설정합니다.
         * @param countryCode 국가 코드
         *
         * @return {@link ReservationParams.Builder}
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;

            return this;
        }

        /**
         * 개발, 운영을 위해 서버에 사용되어 질 임의의 문자열 또는 정보를 설정합니다.
         * @param developerPayload 개발, 운영을 위해 서버에 사용되어 질 임의의 문자열 또는 정보
         *
         * @return {@link ReservationParams.Builder}
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            // Passing null clears a payload set earlier.
            this.developerPayload = developerPayload;

            return this;
        }

        /**
         * 부가정보(쿠폰등)을 설정합니다.
         * @param extras 부가 정보
         * @return {@link ReservationParams.Builder}
         */
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // Stores the reference, not a copy; null clears extras set earlier.
            this.extras = extras;

            return this;
        }

        /**
         * 상품의 가격 설정합니다.
         * @param price 상품의 가격
         *
         * @return {@link ReservationParams.Builder}
         */
        public Builder setPrice(float price) {
            // Autoboxed to Float; neither zero nor negative values are rejected anywhere here.
            this.price = price;

            return this;
        }

        /**
         * 결제 통화 코드(KRW/USD/JPY/CNY/TWD등)를 설정합니다.
         * @param priceCurrencyCode 결제 통화 코드(KRW/USD/JPY/CNY/TWD등)
         *
         * @return {@link ReservationParams.Builder}
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;

            return this;
        }

        /**
         * 상품의 Product ID를 설정합니다.
         * @param productId 상품의 Product ID
         *
         * @return {@link ReservationParams.Builder}
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;

            return this;
        }

        /**
         * 상품을 구매하려 하는 사용자(User)의 아이디를 설정합니다.
         * @param userId 상품을 구매하려 하는 사용자(User)의 아이디
         * @return {@link ReservationParams.Builder}
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;

            return this;
        }
    }
}
