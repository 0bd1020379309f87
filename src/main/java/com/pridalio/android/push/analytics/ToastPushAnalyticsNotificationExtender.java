/*
 * Deprecated helper that sets a notification's tap action to a caller-supplied activity Intent,
 * routed through NotificationHelper's pending intent for the given message.
 */
package com.pridalio.android.push.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationHelper;
import com.pridalio.android.push.notification.util.NotificationUtils;

@Deprecated
public class ToastPushAnalyticsNotificationExtender {
    private Intent intent;

    @Deprecated
    public ToastPushAnalyticsNotificationExtender(@Nullable final Intent intent) {
        this.intent = intent;
    }

    @Deprecated
    @NonNull
    public NotificationCompat.Builder extend(@NonNull final Context context,
                                             @NonNull final ToastPushMessage message,
                                             @NonNull final NotificationCompat.Builder builder) {
        // With no intent, the builder is returned unchanged and this call sets no content intent.
        if (intent == null) {
            return builder;
        }

        // The request code from createNewId keeps PendingIntents with different codes separate
        // even when their intents are equal. FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                NotificationUtils.createNewId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Wrap the user's intent so that opening the notification can be tracked.
        contentIntent = NotificationHelper.getInstance(context).createPendingIntent(message, contentIntent);

        return builder.setContentIntent(contentIntent);
    }
}
