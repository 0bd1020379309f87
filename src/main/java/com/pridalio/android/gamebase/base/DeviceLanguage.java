package com.pridalio.android.gamebase.base;

import com.pridalio.android.util.LocaleUtil;

/**
 * The language the device is set to, used as the default display language.
 */
public final class DeviceLanguage {

    private DeviceLanguage() {
    }

    public static String getLanguageCode() {
        return LocaleUtil.getLanguage();
    }
}
