/*
 * Reads facts about the running app through its Context.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app itself.
 */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String; a null label would become the
        // text "null".
        return String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
    }
}
