package com.pridalio.android.push;

import android.util.Log;

import com.pridalio.android.ToastLog;

/**
 * Pass-through to ToastLog, keeping the same tag and message. A throwable is logged as its stack
 * trace after the message.
 */
public class PushLog {

    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ToastLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        ToastLog.e(tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }
}
