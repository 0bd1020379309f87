package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.UnsupportedProviderException;

/**
 * 푸시 공급자(Store) 들을 생성하는 팩토리 클래스 입니다.
 *
 */
public class PushProvider {
    /**
     * Type(=storeCode) 들을 정의하고 있습니다.
     */
    public static class Type {
        /**
         * ToastPush 의 Type
         */
        public static final String FCM = "FCM";

        /**
         * None 의 Type
         */
        public static final String NONE = "NONE";

        public static final String TENCENT = "TENCENT";
    }

    /**
     * 푸시 연동을 위한 {@link GamebaseToastPushable} 객체를 리턴합니다.
     *
     * @throws UnsupportedProviderException
     */
    public static GamebaseToastPushable newToastPushable(@NonNull String pushType) throws UnsupportedProviderException {
        // pushType is passed to the adapter constructor unchanged; the Type constants are the
        // expected values. Fails with UnsupportedProviderException when the toastpush module is
        // absent.
        return PushFactory.createToastPushable(pushType);
    }
}
