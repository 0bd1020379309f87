/*
 * Each check returns quietly when it holds and otherwise throws with the caller's message.
 * notNullOrEmpty treats null and "" alike through TextUtil.isEmpty.
 */
package com.pridalio.android.util;

import android.os.Looper;

/**
 * Argument and thread checks. A failed argument check throws {@link IllegalArgumentException}, a
 * failed thread check {@link IllegalStateException}.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(CharSequence value, String message) {
        if (TextUtil.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread(String message) {
        if (!UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningOnWorkerThread(String message) {
        // A thread without any looper passes, since its myLooper is null and so differs from the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
