package com.pridalio.android.push.notification;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * This is main class of notification etc...
 */

public final class ToastNotification {

    /**
     * Fixed id for the SDK's own channel. getDefaultNotificationChannelId returns whatever the
     * helper currently holds as the user channel.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    @NonNull
    public static String getDefaultNotificationChannelId(@NonNull Context context) {
        return NotificationHelper.getInstance(context).getUserChannelId();
    }

    /**
     * 알림 메시지를 출력합니다.
     *
     * @param context 알림을 출력할 컨텍스트
     * @param message 출력할 푸시 메시지
     */
    public static void notify(@NonNull Context context, @NonNull ToastPushMessage message) {
        // Posts through the helper's default path. The overload below names the channel
        // explicitly.
        NotificationHelper.getInstance(context).postMessage(message);
    }

    /**
     * 특정한 Notification 채널을 통하여 알림 메시지를 출력합니다.
     *
     * @param context 알림을 출력할 컨텍스트
     * @param channelId Notification 채널의 ID
     * @param message 출력할 푸시 메시지
     */
    public static void notify(@NonNull Context context, @NonNull String channelId, @NonNull ToastPushMessage message) {
        NotificationHelper.getInstance(context).postMessageToChannel(channelId, message);
    }

    /**
     * 푸시 수신시 기본 동작(사운드/진동/알림)을 설정합니다.<br>
     * {@link ToastNotificationOptions} 참조
     *
     * @param context 인스턴스를 생성할 컨텍스트
     * @param options 설정할 내용
     */
    public static void setDefaultOptions(@NonNull Context context, @Nullable ToastNotificationOptions options) {
        // Null is passed straight to the helper; how it is treated is up to the helper.
        NotificationHelper.getInstance(context).setDefaultOptions(options);
    }

    /**
     * 액션을 수신할 리스너입니다.
     *
     * @param l 애플리케이션에서 액션을 수신할 리스너
     */
    public static void setOnActionListener(@Nullable OnActionListener l) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, l);
    }

    /**
     * 알림 클릭을 수신할 리스너입니다.
     *
     * @param l 애플리케이션에서 알림 클릭을 수신할 리스너
     */
    public static void setOnClickListener(@Nullable OnClickListener l) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, l);
    }

    /**
     * Receive reply action by notification
     *
     * @param l the {@link ReplyActionListener}
     * @deprecated use {@link ToastNotification#setOnActionListener(OnActionListener)} instead
     */
    @Deprecated
    public static void setReplyActionListener(@Nullable ReplyActionListener l) {
        // Registered under its own listener type, separate from RECEIVE_ACTION, so setting one
        // does not replace the other.
        PushListenerManager.getInstance().setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, l);
    }

    /**
     * Set the default Notification channel
     *
     * @param channel Notification channel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setDefaultNotificationChannel(@NonNull Context context, @NonNull NotificationChannel channel) {
        // NotificationChannel exists only from API 26, hence the RequiresApi guard.
        NotificationHelper.getInstance(context).setUserChannel(channel);
    }

    /**
     * Set the default Notification channel
     *
     * @param channelId Notification channel ID
     * @param channelName Notification channel name
     */
    public static void setDefaultNotificationChannel(@NonNull Context context,
                                                     @NonNull String channelId,
                                                     @NonNull String channelName) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        // Without explicit options, the channel is created with the helper's current default
        // options.
        ToastNotificationOptions options = helper.getDefaultOptions();

        helper.setUserNotificationChannel(channelId, channelName, options);
    }

    /**
     * Set the default Notification channel
     *
     * @param channelId Notification channel ID
     * @param channelName Notification channel name
     * @param options Notification options
     */
    public static void setDefaultNotificationChannel(@NonNull Context context,
                                                     @NonNull String channelId,
                                                     @NonNull String channelName,
                                                     @NonNull ToastNotificationOptions options) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        // The given options are passed through instead of the helper's defaults.
        helper.setUserNotificationChannel(channelId, channelName, options);
    }
}
