package com.ixvinia.analytics;

import android.content.Context;

import com.melvovo.starutil.StarUtil;

public class Utils {
	/**
	 * Reads an application meta-data value; a missing key or a failed lookup gives null.
	 */
	public static Object getObjectFromApplicationMetaData(Context context, String key) {
		return StarUtil.getObjectFromApplicationMetaData(context, key);
	}
}
