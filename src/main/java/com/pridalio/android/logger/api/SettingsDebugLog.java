/*
 * Static switch for debug output of settings traffic: enabled starts false, so log does nothing
 * until setEnabled(true), then forwards to ToastLog.d.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;

import com.pridalio.android.ToastLog;

public class SettingsDebugLog {

	private static boolean enabled;

	private SettingsDebugLog() {}

	public static void log(@NonNull String tag, @NonNull String message) {
		if (enabled) {
			ToastLog.d(tag, message);
		}
	}

	public static void setEnabled(boolean enabled) {
		SettingsDebugLog.enabled = enabled;
	}

}
