/*
 * A static debug log helper whose d() returns without using its tag or message.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

public class MobillLog {
    private MobillLog() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
    }
}
