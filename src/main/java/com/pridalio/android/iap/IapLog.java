/*
 * Forwards each log level, d, e, i and w, to the same-named ToastLog method with the tag and
 * message unchanged.
 */
package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

public class IapLog {

    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        ToastLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }
}
