/*
 * Every overload funnels into the nine-argument showDialog, which builds an AlertDialog and shows
 * it on the context's main thread. Shorter overloads pass null for the parts they omit, except the
 * listener-only overload, which labels the positive button "OK".
 */
package com.pridalio.android.iap.onestore.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 메인 스레드에서 {@link android.app.AlertDialog} 를 띄우는 유틸리티.
 */
public class AlertHelper {

    /**
     * Makes a cancelable dialog. The call chain reaches the listener-only overload with a null
     * listener, so the dialog gets an "OK" button with no callback.
     */
    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String message) {
        showDialog(context, title, message, true);
    }

    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        showDialog(context, title, message, "OK", positiveListener, null, null, null, cancelable);
    }

    /**
     * Off the main thread, the dialog is posted to the main looper and appears after this method
     * has returned; on the main thread it is shown before returning.
     */
    public static void showDialog(@NonNull final Context context, @NonNull final String title, @NonNull final String message, @Nullable final String positiveText, @Nullable final DialogInterface.OnClickListener positiveListener, @Nullable final String negativeText, @Nullable final DialogInterface.OnClickListener negativeListener, @Nullable final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveText, positiveListener)
                        .setNegativeButton(negativeText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };

        // Compares loopers, so a background thread with no looper, whose myLooper() is null, also
        // takes the posting path.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable String positiveText, @Nullable DialogInterface.OnClickListener positiveListener, @Nullable String negativeText, @Nullable DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, null, cancelable);
    }

    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable String positiveText, @Nullable DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        showDialog(context, title, message, positiveText, positiveListener, null, null, null, cancelable);
    }

    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String message, boolean cancelable) {
        // The null becomes positiveListener of the five-parameter overload, which supplies "OK" as
        // the button text.
        showDialog(context, title, message, null, cancelable);
    }
}
