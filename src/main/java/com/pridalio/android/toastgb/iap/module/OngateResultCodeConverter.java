/*
 * Maps Ongate result codes to ToastGbIapResult codes, for example 40002 to NETWORK_NOT_CONNECTED
 * (102). Any code not listed becomes UNDEFINED_ERROR (9999).
 */
package com.pridalio.android.toastgb.iap.module;

import com.pridalio.android.toastgb.iap.ToastGbIapResult;

public class OngateResultCodeConverter {
	public static int convert(int resultCode) {
		// This starting value survives only for 50001 to 50003, which break without assigning.
		int converted = ToastGbIapResult.ERROR;

		switch (resultCode) {
			case 0: converted = ToastGbIapResult.OK; break;
			case 40001: converted = ToastGbIapResult.DEVELOPER_ERROR; break;
			case 40002: converted = ToastGbIapResult.NETWORK_NOT_CONNECTED; break;
			case 40003: converted = ToastGbIapResult.PRODUCT_UNAVAILABLE; break;
			case 40004: converted = ToastGbIapResult.USER_ID_NOT_REGISTERED; break;
			// These Ongate codes stay as a generic ERROR
			case 50001:
			case 50002:
			case 50003:
				break;
			// 60001 keeps its numeric value, since ONGATE_INSUFFICIENT_CASH is also 60001.
			case 60001: converted = ToastGbIapResult.ONGATE_INSUFFICIENT_CASH; break;
			default: converted = ToastGbIapResult.UNDEFINED_ERROR; break;
		}

		return converted;
	}
}
