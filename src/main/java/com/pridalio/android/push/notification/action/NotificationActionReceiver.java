/*
 * Broadcast entry point for notification action buttons. It parses the intent with fromIntent and
 * drops it with a warning if it is invalid. For each action except DISMISS, it records an OPENED
 * analytics event when the message has analytics enabled. It then picks the NotificationAction
 * subclass for the action type and runs it synchronously.
 */
package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;

public class NotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    private void handleIntent(@NonNull Context context, @NonNull Intent intent) {
        NotificationActionIntent actionIntent = NotificationActionIntent.fromIntent(intent);
        if (actionIntent == null) {
            PushLog.w(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType actionType = actionIntent.getActionType();

        // DISMISS is the only type skipped, so reply, open-app and open-URL all count as OPENED,
        // and the event is sent before the action runs.
        if (actionType != PushAction.ActionType.DISMISS && actionIntent.getMessage().isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(context, //Sending OPENED
                    ToastPushAnalytics.getAnalyticsEvent(
                            context, "OPENED", actionIntent.getMessage()));
        }

        NotificationAction action = null;

        // Any other type is only logged: no execute runs, so the notification is not cancelled and
        // no listener hears of it.
        switch (actionType) {
            case REPLY:
                action = new ReplyAction();
                break;
            case OPEN_APP:
                action = new OpenAppAction();
                break;
            case OPEN_URL:
                action = new OpenUrlAction();
                break;
            case DISMISS:
                action = new DismissAction();
                break;
            default:
                PushLog.e(TAG, actionType + " is not support action.");
                break;
        }

        if (action != null) {
            action.execute(context, actionIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }
}
