package com.pridalio.android.util;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * @return the country code of the default locale, e.g. "KR"
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * @return the language code of the default locale, e.g. "ko"
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
