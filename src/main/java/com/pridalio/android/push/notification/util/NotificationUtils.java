package com.pridalio.android.push.notification.util;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application facts and small helpers the notifications need.
 */
public final class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Seeded from the clock, so ids given out after a restart do not repeat those of the run
     * before.
     */
    private static final AtomicInteger NEXT_ID =
            new AtomicInteger((int) ((System.currentTimeMillis() / 1000) & 0xfffffff));

    private NotificationUtils() {
    }

    /**
     * A fresh id on each call, for notifications and PendingIntent request codes.
     */
    public static int createNewId() {
        return NEXT_ID.incrementAndGet();
    }

    @NonNull
    public static String getApplicationName(@NonNull Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @DrawableRes
    public static int getApplicationIcon(@NonNull Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Opens the app's launch activity, or null when the app has none.
     */
    @Nullable
    public static PendingIntent getApplicationContentIntent(@NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        return PendingIntent.getActivity(context, createNewId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The id of the app's resource of that name and type, 0 when there is none.
     */
    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Opens the URL in a new task; false when the URL is empty or nothing can open it.
     */
    public static boolean openURL(@NonNull Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            PushLog.e(TAG, "no activity to open " + url, e);
            return false;
        }
    }
}
