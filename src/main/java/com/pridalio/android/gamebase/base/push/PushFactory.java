/*
 * Loads the push adapter class by name at runtime and constructs it with the given store type
 * through its single-String constructor; any reflective or cast failure is rethrown as
 * UnsupportedProviderException with the cause attached.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.UnsupportedProviderException;

import java.lang.reflect.Constructor;

/**
 * 푸시 공급자(스토어) 들을 생성하는 팩토리 클래스 입니다.
 *
 */
class PushFactory {
    public static GamebaseToastPushable createToastPushable(@NonNull String storeType) throws UnsupportedProviderException {
        try {
            Class<?> adapterClass =
                    Class.forName("com.pridalio.android.gamebase.push.toastpush.PushAdapter");
            // getConstructor finds only a public constructor taking exactly one String.
            Constructor<?> adapterConstructor =
                    adapterClass.getConstructor(String.class);

            return (GamebaseToastPushable) adapterConstructor.newInstance(storeType);
        } catch (Exception e) {
            throw new UnsupportedProviderException("Exception occurred from " +
                    "PushFactory.newToastPushable() : ", e);
        }
    }
}
