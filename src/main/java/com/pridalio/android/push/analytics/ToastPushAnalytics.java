/*
 * Static entry point for push analytics. It builds events from push messages using stored settings
 * and passes valid ones to the shared EventDispatcher, creating that dispatcher on first use.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.delivery.EventDispatcher;
import com.pridalio.android.push.message.ToastPushMessage;

import java.io.IOException;

public class ToastPushAnalytics {
    private static final String TAG = ToastPushAnalytics.class.getSimpleName();

    private ToastPushAnalytics() {
    }

    @NonNull
    public static AnalyticsEvent getAnalyticsEvent(@NonNull final Context context,
                                                   @NonNull final String eventType,
                                                   @NonNull final ToastPushMessage message) {
        return new AnalyticsEvent.Builder(context, eventType)
                .setPushMessage(message)
                .build();
    }

    /**
     * Only forces the singleton dispatcher to be created, which opens its queue file and starts
     * sending if the network is up. If this fails with an IOException, the instance stays null, so
     * a later getInstance call tries again.
     */
    public static void initialize(@NonNull final Context context) {
        try {
            EventDispatcher.getInstance(context);
        } catch (final IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
    }

    public static void sendEvent(@NonNull final Context context, @NonNull final AnalyticsEvent event) {
        // An invalid event is dropped here, with only the log line that isValid writes. The
        // dispatcher checks validity again before queuing.
        if (event.isValid()) {
            try {
                EventDispatcher.getInstance(context).enqueue(event);
            } catch (final IOException e) {
                PushLog.e(TAG, "Failed to create transfer", e);
            }
        }
    }
}
