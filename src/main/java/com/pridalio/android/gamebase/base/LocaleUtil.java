package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * The device's locale: its country and its language code.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
