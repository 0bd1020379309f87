/*
 * Builds and holds one IapModule per store code from an IAP configuration, then hands them out by
 * code. Codes listed in the configuration get Toast-backed modules, while the ONGATE module is
 * built only from the extra data. Lookups of unknown codes fall back to a not-supported module.
 */
package com.pridalio.android.toastgb.iap.module;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapModuleContainer {
	@NonNull
	private final Map<String, IapModule> mIapModules;

	private IapModuleContainer(@NonNull Map<String, IapModule> iapModules) {
		mIapModules = iapModules;
	}

	@NonNull
	public static IapModuleContainer create(@NonNull ToastGbIapConfiguration iapConfiguration) {
		Context context = iapConfiguration.getContext();
		String appKey = iapConfiguration.getAppKey();
		List<String> storeCodes = iapConfiguration.getStoreCodes();
		ToastGbServiceZone serviceZone = iapConfiguration.getServiceZone();
		Map<String, Map<String, Object>> extraData = iapConfiguration.getExtraData();
		Map<String, IapModule> iapModules = new HashMap<>();

		// An ONGATE entry in the store codes is skipped in any letter case, because that module is
		// built from the extra data below instead.
		for (String storeCode : storeCodes) {
			if ("ONGATE".equalsIgnoreCase(storeCode)) {
				continue;
			}

			IapModule iapModule = IapModuleFactory.createForToast(context, appKey, storeCode, serviceZone);
			iapModules.put(storeCode, iapModule);
		}

		// When extra data is present, an ONGATE module is registered under the upper-case key,
		// with its app ID and user ID read from the ONGATE entry.
		if (extraData != null) {
			Map<String, Object> extra = extraData.get("ONGATE");
			String ongateAppId = (String) extra.get("AppID");
			String ongateUserId = (String) extra.get("UserID");

			IapModule iapModule = IapModuleFactory.createForOngate(context, ongateAppId, serviceZone, ongateUserId);
			iapModules.put("ONGATE", iapModule);
		}

		return new IapModuleContainer(iapModules);
	}

	@NonNull
	public IapModule get(@NonNull String storeCode) {
		// Unknown codes get a new not-supported module on each call, so a listener set on it is
		// not kept for the next lookup.
		if (mIapModules.containsKey(storeCode)) {
			return mIapModules.get(storeCode);
		} else {
			return new NotSupportIapModule(storeCode);
		}
	}

	@NonNull
	public Collection<IapModule> getAll() {
		return mIapModules.values();
	}

}
