package com.pridalio.android.gamebase.base;

import android.os.Build;

/**
 * A one-line description of the device.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
