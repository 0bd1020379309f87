package com.ixvinia.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
	/**
	 * Reads an application meta-data value; a missing key or a failed lookup gives null.
	 */
	public static Object getObjectFromApplicationMetaData(Context context, String key) {
		Object objectValue = null;
		try {
			objectValue = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key);
		} catch (Exception exception) {
		}
		return objectValue;
	}
}
