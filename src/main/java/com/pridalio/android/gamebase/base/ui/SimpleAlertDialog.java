/*
 * Shows a basic Android alert from any thread. Each public overload fills in defaults and passes
 * to one private show, which posts the building of the dialog to the main looper. The one-button
 * overloads pass a null negative text, so only a positive button appears, while the two-button
 * overload passes both labels and listeners.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

/**
 * An alert with a title, a message and one or two buttons, shown on the main thread.
 */
public final class SimpleAlertDialog {

    private SimpleAlertDialog() {
    }

    /** One button, labelled OK. */
    public static void show(final Context context, final String title, final String message,
                            @Nullable final DialogInterface.OnClickListener listener, final boolean cancelable) {
        // The OK label comes from the platform's android.R.string.ok, so it follows the device
        // language.
        show(context, title, message, context.getString(android.R.string.ok), listener, null, null, cancelable);
    }

    public static void show(Activity activity, String title, String message, String buttonText,
                            @Nullable DialogInterface.OnClickListener listener, boolean cancelable) {
        show(activity, title, message, buttonText, listener, null, null, cancelable);
    }

    public static void show(Activity activity, String title, String message,
                            String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                            String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {
        // The cast selects the private Context overload; without it, this call would resolve to
        // this same method and recurse.
        show((Context) activity, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    private static void show(final Context context, final String title, final String message,
                             final String positiveText, @Nullable final DialogInterface.OnClickListener positiveListener,
                             @Nullable final String negativeText, @Nullable final DialogInterface.OnClickListener negativeListener,
                             final boolean cancelable) {
        // Posting to the main looper lets callers on background threads show the dialog. Even a
        // call from the main thread shows it only after the current main-thread work ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(positiveText, positiveListener);
                // A null negative text skips the second button, and negativeListener is then
                // ignored.
                if (negativeText != null) {
                    builder.setNegativeButton(negativeText, negativeListener);
                }
                builder.show();
            }
        });
    }
}
