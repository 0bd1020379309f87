package com.pridalio.android;

import android.util.Log;

/**
 * Log output of the TOAST SDK. Debug and info output is written only in debug mode
 * ({@link ToastSdk#setDebugMode(boolean)}); warnings and errors always.
 */
public final class ToastLog {

    private ToastLog() {
    }

    public static void d(String tag, String message) {
        if (ToastSdk.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (ToastSdk.isDebugMode()) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
