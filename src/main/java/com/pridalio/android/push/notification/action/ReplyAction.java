/*
 * Handles a reply button. Instead of calling the base execute, it cancels the notification itself
 * and dispatches one PushAction that also carries the typed text. The text is read from
 * RemoteInput results under the input id stored by NotificationActionButtons. When text is found
 * and a listener is registered under DEPRECATED_RECEIVE_ACTION, it also builds a ReplyActionResult
 * with the extras turned into strings and posts it to that listener.
 */
package com.pridalio.android.push.notification.action;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class ReplyAction extends NotificationAction {

    private static final String TAG = ReplyAction.class.getSimpleName();

    /**
     * Returns null below KITKAT_WATCH, when no input id was stored (such as buttons made before
     * N), or when the intent holds no RemoteInput results. Otherwise it returns the value under
     * the input id, which may itself be null.
     */
    @Nullable
    private CharSequence getReplyText(@NonNull NotificationActionIntent actionIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }

        String inputId = actionIntent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
        if (inputId == null) {
            PushLog.e(TAG, "Input id is null.");
            return null;
        }

        Bundle resultsBundle = RemoteInput.getResultsFromIntent(actionIntent);
        if (resultsBundle == null) {
            PushLog.e(TAG, "Bundle in RemoteInput is null.");
            return null;
        }

        return resultsBundle.getCharSequence(inputId);
    }

    /**
     * Always sends the action, even with null text, so listeners are told of every reply tap.
     */
    private void dispatchReply(@NonNull NotificationActionIntent actionIntent, @Nullable CharSequence replyText) {
        PushAction.Builder actionBuilder = PushAction.newBuilder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getNotificationChannel())
                .setMessage(actionIntent.getMessage())
                .setUserText(replyText);

        PushListenerManager.getInstance().onReceiveAction(actionBuilder.build());
    }

    @Override
    public void execute(@NonNull final Context context, @NonNull final NotificationActionIntent actionIntent) {
        // Cancels the notification here rather than calling super.execute, which would send a
        // second PushAction without the text.
        final NotificationManagerCompat notificationManagerCompat
                = NotificationManagerCompat.from(context);
        notificationManagerCompat.cancel(actionIntent.getNotificationId());

        CharSequence replyText = getReplyText(actionIntent);
        dispatchReply(actionIntent, replyText);

        // Only the deprecated listener path below needs text; the new path has already run.
        if (replyText == null) {
            PushLog.e(TAG, "UserText is null.");
            return;
        }

        // A listener registered under this type must be a ReplyActionListener, since the cast
        // below runs on the UI thread without a check.
        final PushListener listener = PushListenerManager.getInstance().getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);
        if (listener != null) {
            Map<String, String> extraMap = new HashMap<>();

            Bundle extras = actionIntent.getExtras();
            if (extras != null) {
                // Every extra, including id, channel and the parcelled message, becomes its
                // toString, and null values are skipped; for example, notification id 7 becomes
                // "7".
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        String strValue = value.toString();
                        extraMap.put(key, strValue);
                    }
                }
            }

            final ReplyActionListener.ReplyActionResult result
                    = new ReplyActionListener.ReplyActionResult(actionIntent,
                    replyText,
                    actionIntent.getNotificationId(),
                    actionIntent.getNotificationChannel(),
                    extraMap);

            // The callback is posted through UiThreadHelper, so it may run after execute returns;
            // context and result are final so the anonymous Runnable can capture them.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReplyActionListener)listener).onReceiveReplyAction(context, result);
                }
            });
        }
    }
}
