package com.pridalio.android.ttba;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.application.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports which SDK services an app uses: one usage log per service tag and day, sent to the log
 * collector under the SDK's internal app key. The callers name the same job send, log, logUsage
 * and shouldLog.
 */
public final class SdkUsageLogger {

    private static final String PREFERENCES_NAME = "com.pridalio.ttba.SdkUsageLogger.Preferences";
    private static final long PERIOD_MILLIS = 24L * 60 * 60 * 1000;
    private static final String LOG_TYPE = "SDK_USAGE";

    private SdkUsageLogger() {
    }

    /**
     * Sends the usage log of the tag unless one was sent within the last day.
     *
     * @return true if the log was sent now
     */
    public static boolean logUsage(@NonNull Context context, @NonNull String tag) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        synchronized (SdkUsageLogger.class) {
            long last = preferences.getLong(tag, 0L);
            if (last <= now && now - last < PERIOD_MILLIS) {
                return false;
            }
            preferences.edit().putLong(tag, now).apply();
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("usageTag", tag);
        fields.put("sdkVersion", ToastSdk.getSdkVersion());
        fields.put("appPackageName", ApplicationInfo.getPackageName(context));
        AuditLogger.internalLogger(context.getApplicationContext()).info(LOG_TYPE, tag, fields);
        return true;
    }

    public static boolean send(@NonNull Context context, @NonNull String tag) {
        return logUsage(context, tag);
    }

    public static boolean log(@NonNull Context context, @NonNull String tag) {
        return logUsage(context, tag);
    }

    public static boolean shouldLog(@NonNull Context context, @NonNull String tag) {
        return logUsage(context, tag);
    }
}
