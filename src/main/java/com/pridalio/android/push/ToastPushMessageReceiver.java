package com.pridalio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.NotificationHelper;

/**
 * <p>
 * Toast Push message를 수신했을 때 동작할 수 있는 메세지 수신 클래스
 * </p>
 * 
 * <p>
 * 사용자가 이 클래스를 확장하여 해당 Push message에 대한 동작을 구현할 수 있다.
 * </p>
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {

    /**
     * 사용자가 메세지를 클릭할 때 사용할 {@link PendingIntent}를 생성하는 method
     * 
     * @param context {@link Context}
     * @param message {@link ToastRemoteMessage}
     * @param intent 클릭 이벤트 시 호출되는 Intent
     * @return 메시지 클릭 시 사용되는 {@link PendingIntent}
     */
    @NonNull
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context,
            @NonNull ToastRemoteMessage message,
            @NonNull PendingIntent intent) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        // Only the inner push message is passed on, not the channel or sender of the remote
        // message.
        return notificationHelper.createPendingIntent(message.getMessage(), intent);
    }

    /**
     * 현재 App이 foreground 로 구성되어 있는지 확인하는 메서드
     * 
     * @return 현재 App의 foreground 여부
     */
    public final boolean isAppForeground() {
        // Reflects the tracker's state at the moment of the call.
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * <p>
     * Push 메시지를 메시지의 <em>channelId</em> 로 지정된 notification channel을 통해 출력한다.
     * </p>
     * 
     * @param context {@link Context}
     * @param message 출력할 메시지
     */
    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        // The channel is the one carried by the message; onReceive sets it to the helper's user
        // channel id.
        notificationHelper.postMessageToChannel(message.getChannelId(), message.getMessage());
    }

    /**
     * <p>
     * Push 메시지를 메시지의 <em>channelId</em> 로 지정된 channel을 통해 출력하고,
     * 메시지 클릭 시 전달받은 intent를 사용한다.
     * </p>
     * 
     * @param context {@link Context}
     * @param message 출력할 메시지
     * @param intent 클릭 이벤트 시 호출되는 Intent
     */
    public final void notify(@NonNull Context context,
            @NonNull ToastRemoteMessage message,
            @Nullable PendingIntent intent) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        // The given intent may be null; how that case is handled is left to the helper.
        notificationHelper
                .postMessageToChannelWithIntent(message.getChannelId(), message
                        .getMessage(), intent);
    }

    /**
     * Posts a notification the caller built, under the caller's id, through the same helper.
     */
    public final void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.notify(id, notification);
    }

    /**
     * Toast push message를 수신했을 때
     * 
     * @param context {@link Context}
     * @param message {@link ToastRemoteMessage}
     */
    public abstract void onMessageReceived(@NonNull Context context,
            @NonNull ToastRemoteMessage message);

    /**
     * Final so subclasses handle messages only in onMessageReceived. The extras are the ones
     * ToastPushMessageHandler.post writes. The sender is null when post was given no sender id.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        ToastPushMessage pushMessage = intent.getParcelableExtra(
                ToastPushMessageHandler.PUSH_MESSAGE_KEY);
        String senderId = intent.getStringExtra(ToastPushMessageHandler.PUSH_SENDER_KEY);
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        // Every received message is wrapped with the helper's user channel id, which the notify
        // overloads later use.
        onMessageReceived(context, new ToastRemoteMessage(
                        notificationHelper.getUserChannelId(), pushMessage, senderId));
    }
}
