/*
 * Resolves store-specific purchase adapters at runtime by reflection, so an adapter can only be
 * created when its module is on the classpath. Each method builds a fully qualified class name and
 * instantiates it. Any failure is rethrown as UnsupportedProviderException, whether the class is
 * missing, construction fails, the cast fails or the result is null.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ReflectionUtil;
import com.pridalio.android.gamebase.base.UnsupportedProviderException;

/**
 * {@link Purchasable} 을 생성하는 팩토리 클래스입니다.
 *
 */
class PurchaseFactory {
    public static GamebaseToastPurchasable createToastPurchasable() throws UnsupportedProviderException {
        GamebaseToastPurchasable iap;
        try {
            iap = (GamebaseToastPurchasable) ReflectionUtil.newInstance("com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter");
        } catch (Exception e) {
            throw new UnsupportedProviderException("Not supported ToastIap : ", e);
        }
        if (null == iap) {
            throw new UnsupportedProviderException("Not supported ToastIap");
        }
        return iap;
    }

    @NonNull
    public static Purchasable createPurchasable(@NonNull String storeCode) throws UnsupportedProviderException {
        Purchasable iap;
        try {
            // The store code becomes a package segment: for ONESTORE the class loaded is
            // com.pridalio.android.gamebase.purchase.ONESTORE.PurchaseIAPAdapter, so the code must
            // match the package name exactly, case included.
            iap = (Purchasable) ReflectionUtil.newInstance("com.pridalio.android.gamebase.purchase." + storeCode + ".PurchaseIAPAdapter");
        } catch (Exception e) {
            throw new UnsupportedProviderException("Not supported provider(" + storeCode + ")", e);
        }
        if (null == iap) {
            throw new UnsupportedProviderException("Not supported provider(" + storeCode + ")");
        }
        return iap;
    }
}
