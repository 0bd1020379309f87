package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.UnsupportedProviderException;

/**
 * 결제 공급자(Store) 들을 생성하는 팩토리 클래스 입니다.
 *
 */
public class PurchaseProvider {
    /**
     * 각 스토어에 대한 코드를 정의하고 있습니다.
     */
    public static class StoreCode {
        /**
         * Google Play 스토어 코드 입니다.
         */
        public static final String GOOGLE = "GG";
        /**
         * OneStore 스토어 코드 입니다.
         */
        public static final String ONESTORE = "ONESTORE";
        /**
         * Redbean 스토어 코드 입니다.
         */
        public static final String REDBEANCC = "REDBEANCC";
    }

    /**
     * ToastIAP용 {@link GamebaseToastPurchasable} 객체를 리턴합니다.
     *
     * @throws UnsupportedProviderException com.pridalio.android.gamebase.purchase.toastiap 경로의 PurchaseIAPAdapter를 사용하려면,
     *                                       해당 모듈을 추가해주시기 바랍니다.
     */
    public static GamebaseToastPurchasable newToastPurchasable() throws UnsupportedProviderException {
        // Throws UnsupportedProviderException when the toastiap adapter class cannot be created or
        // creation yields null, so callers must handle the module being absent.
        return PurchaseFactory.createToastPurchasable();
    }
}
