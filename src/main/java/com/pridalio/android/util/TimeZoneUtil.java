package com.pridalio.android.util;

import java.util.TimeZone;

public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    /**
     * @return the id of the default time zone, e.g. "Asia/Seoul"
     */
    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
