package com.pridalio.android.usage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ttba.SdkUsageLogger;

/**
 * Reports the use of an SDK service; the same job as {@link SdkUsageLogger#logUsage}.
 */
public final class UsageReporter {

    private UsageReporter() {
    }

    public static void report(@NonNull Context context, @NonNull String tag) {
        SdkUsageLogger.logUsage(context, tag);
    }
}
