package com.pridalio.android.gamebase.base;

import android.os.Build;

/**
 * Describes the device in one line.
 */
public class DeviceUtil {
    /**
     * Returns the manufacturer, model and Android version, e.g. "Google Pixel 7 (Android 14, API 34)".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")";
    }
}
