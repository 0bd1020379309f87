/*
 * Turns a list of ButtonInfo into NotificationCompat.Action entries. Each entry fires a broadcast
 * to NotificationActionReceiver through a NotificationActionIntent that carries the button's
 * action type, notification id, channel and message. On Android N and later, reply buttons get a
 * RemoteInput whose result key is a fresh UUID, and that key is also stored in the intent. URL
 * buttons carry their link as a parameter. Every other button becomes a plain action.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class NotificationActionButtons {

    /**
     * Kept by reference; each createActions call reads it in order.
     */
    private List<ButtonInfo> buttons;

    public NotificationActionButtons(@NonNull List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * Each button adds exactly one action, either at the reply branch or at the end of the loop,
     * so the result has as many entries as buttons, in the same order.
     */
    public List<NotificationCompat.Action> createActions(@NonNull Context context,
                                                               int notificationId,
                                                               @NonNull String notificationChannel,
                                                               @NonNull ToastPushMessage message) {
        List<NotificationCompat.Action> results = new ArrayList<>();

        for (ButtonInfo button : buttons) {
            ButtonInfo.ButtonType type = button.getButtonType();

            NotificationActionIntent.Builder intentBuilder
                    = (new NotificationActionIntent.Builder(context))
                    .setActionType(PushAction.ActionType.from(type))
                    .setNotificationId(notificationId)
                    .setNotificationChannel(notificationChannel)
                    .setMessage(message);

            switch(type) {
                case REPLY:
                    // Below N a reply button takes the plain path: it still shows, but without a
                    // text field or REPLY_INPUT_ID, so ReplyAction later finds no text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The same random string keys the RemoteInput result and is stored as a
                        // parameter, so ReplyAction can look up the typed text under it.
                        String inputId = UUID.randomUUID().toString();
                        intentBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, inputId);

                        RemoteInput remoteInput = new RemoteInput.Builder(inputId).setLabel(button.getHint()).build();

                        // Request code 0 and FLAG_UPDATE_CURRENT are shared by every button. The
                        // PendingIntents stay distinct only because each built intent gets a
                        // random data URI in fillIntent.
                        PendingIntent replyIntent = PendingIntent.getBroadcast(context, 0, intentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(0, button.getName(), replyIntent);
                        actionBuilder.addRemoteInput(remoteInput);

                        actionBuilder.setAllowGeneratedReplies(true);


                        results.add(actionBuilder.build());
                        // Skips the plain action creation below, so a reply button yields a single
                        // action.
                        continue;
                    }
                    break;
                case OPEN_URL:
                    // The link is stored as is; OpenUrlAction reads it back under the same
                    // parameter.
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
                    break;
                default:
                    break;
            }

            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, intentBuilder.build(),PendingIntent.FLAG_UPDATE_CURRENT);
            results.add(new NotificationCompat.Action(0, button.getName(), resultPendingIntent));
        }

        return results;
    }
}
