package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.ToastLog;

/**
 * Runs work on the UI (main) thread and checks which thread the caller is on.
 */
public final class UiThreadHelper {

    private static final String TAG = "UiThreadHelper";

    private UiThreadHelper() {
    }

    /**
     * Posts the runnable to the main looper; it never runs inside this call, even on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Reports (in the log) a call made off the UI thread.
     */
    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            ToastLog.e(TAG, "This must be called on the UI thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Reports (in the log) a call made on the UI thread.
     */
    public static void assertNotOnUiThread() {
        if (isOnUiThread()) {
            ToastLog.e(TAG, "This must not be called on the UI thread.");
        }
    }
}
