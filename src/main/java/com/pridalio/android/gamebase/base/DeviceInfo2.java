/*
 * Static getters for the device model, OS release, SIM and network operator details, the Android
 * ID and a UUID, each read fresh on every call with nothing cached here.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo2 {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSimCountryIso(Context context) {
        // Each telephony getter looks up TelephonyManager from the given Context on its own call.
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimCountryIso();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSimOperator(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator is the MCC+MNC digit string of the SIM provider as TelephonyManager
        // reports it.
        return manager.getSimOperator();
    }

    /**
     * Delegates to Utility.randomUuid; the result is not stored here, so this class keeps no link
     * between calls.
     */
    public static String getDeviceUuid() {
        return Utility.randomUuid();
    }

    public static String getSimOperatorName2(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    public static String getNetworkCountryIso2(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    public static String getNetworkOperator2(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID secure setting as a raw string, which may be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getValidAndroidId(Context context) {
        final String androidId = getAndroidId(context);
        // Returns null on API level 8 or lower, when the setting is null, or when it equals either
        // listed constant, e.g. "0000000000000000" gives null; any other string is returned as
        // read.
        if(Build.VERSION.SDK_INT <= 8
                || androidId == null || "0000000000000000".equals(androidId)
                || "9774d56d682e549c".equals(androidId)) {
            return null;
        }
        return androidId;
    }
}
