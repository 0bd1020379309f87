/*
 * Reads the device's Android ID from secure settings; getAndroidId gives null when the setting has
 * no value.
 */
package com.pridalio.android.device;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    @Nullable
    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
