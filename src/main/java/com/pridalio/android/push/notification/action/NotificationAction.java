/*
 * Handles a tapped notification action. It cancels the notification by its id, then builds a
 * PushAction from the intent's type, id, channel and message and hands it to the shared
 * PushListenerManager. Subclasses call this execute first and then do their own extra work.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;

public class NotificationAction {
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        NotificationManagerCompat notificationManagerCompat
                = NotificationManagerCompat.from(context);
        // The notification is cancelled before listeners are told, so it is already gone when they
        // run.
        notificationManagerCompat.cancel(actionIntent.getNotificationId());

        PushAction.Builder actionBuilder = PushAction.newBuilder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getNotificationChannel())
                .setMessage(actionIntent.getMessage());

        PushListenerManager.getInstance().onReceiveAction(actionBuilder.build());
    }
}
