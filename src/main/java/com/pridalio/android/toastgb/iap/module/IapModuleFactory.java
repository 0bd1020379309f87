/*
 * Picks the module implementation for a store by checking at runtime whether the backing SDK class
 * can be loaded. When it cannot, it returns a not-supported module that reports the same store
 * code.
 */
package com.pridalio.android.toastgb.iap.module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

class IapModuleFactory {
	@NonNull
	static IapModule createForOngate(@NonNull Context context, @NonNull String appId, @NonNull ToastGbServiceZone serviceZone, @Nullable String userId) {
        try {
            // Only whether the class can be loaded matters here; the returned fallback reports
            // ONGATE as its store code.
            Class.forName("com.nhn.android.ongate.Ongate");
        } catch (ClassNotFoundException e) {
            return new NotSupportIapModule("ONGATE");
        }

		return new OngateIapModule(context, appId, serviceZone, userId);
	}

	@NonNull
	static IapModule createForToast(@NonNull Context context, @NonNull String appKey, @NonNull String storeCode, @NonNull ToastGbServiceZone serviceZone) {
		try {
			Class.forName("com.pridalio.android.iap.IapServices");
		} catch (ClassNotFoundException e) {
			return new NotSupportIapModule(storeCode);
		}

		return new ToastIapModule(context, appKey, storeCode, serviceZone);
	}
}
