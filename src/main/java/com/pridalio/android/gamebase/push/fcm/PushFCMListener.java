/*
 * Receives push messages and turns their data payload into a local notification. onMessageReceived
 * passes a message on to onNotification only when it carries extras. onNotification reads the
 * title, text, sound and styling keys from those extras, falling back to defaults, and writes any
 * missing key back into the same map. It then builds a launch PendingIntent for the app. Only when
 * the app is not in the foreground or the screen is off, it fills the PushNotificationBuilder and
 * posts from a new thread under one fixed id, so each message replaces the previous one.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushNotificationBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.Map;

/**
 * Toast Push의 이벤트 수신 및 FCM Notification 처리, 설정 등을 담당하는 수신을 위한 Wrapper 객체이다.<br>
 */

@Keep
public class PushFCMListener extends ToastPushMessageReceiver {
    private static final String TAG = "PushFCMListener";

    /**
     * The same id is passed to both cancel and notify, so at most one notification from this
     * receiver is visible at a time.
     */
    private static final int NOTIFICATION_ID = 1; // 하나의 notification만 표시한다

    /**
     * These optional styling keys are copied onto the builder only when their values are
     * non-empty.
     */
    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * Returns orElse when the key is absent or its value is empty, and the stored value otherwise.
     * An absent key is also written back into data with orElse, which may be null, while an empty
     * value is left in place. For example, with no "title" key the app name is both returned and
     * stored under "title".
     */
    private static String getString(final String key, final String orElse, @NonNull Map<String, String> data) {
        final String retString;

        final String str = data.get(key);

        if (str != null) {
            retString = TextUtils.isEmpty(str) ? orElse : str;
        } else {
            // 지정한 데이터가 없다면 기본값을 넣는다.
            data.put(key, orElse);
            retString = orElse;
        }

        return retString;
    }

    /**
     * Toast Push 의 Notification 메시지를 수신한다.<br>
     *
     * @param context       receiver context
     * @param remoteMessage Remote message
     * Gamebase firebase push 의 메시지를 처리하도록 오버라이드<br>
     */
    @Override
    public void onMessageReceived(@NonNull Context context, @NonNull final ToastRemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + remoteMessage.toString());

        // data or notification
        ToastPushMessage message = remoteMessage.getMessage();

        // Only messages that carry data extras produce a notification; a notification body on its
        // own is just logged.
        if (message.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + message.getExtras());

            onNotification(context, remoteMessage);
        }

        if (remoteMessage.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getMessage().getBody());
        }
    }

    protected void onNotification(@NonNull Context context, @NonNull final ToastRemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getMessage().getExtras();

        Logger.d(TAG, "onNotification : data : " + data);

        Logger.i(TAG, "FCM_TYPE");

        final String title;
        final String message;
        String sound = null;

        final String titleColor;
        final String bodyColor;
        final String bgColor;
        final String iconUrl;
        final String miniIconLabel;
        final String miniIconUrl;
        final String bigPictureUrl;
        final String priority;

        final String body = getString("body", "", data);

        title = getString("title", PushUtil.getAppName(context), data);

        // A non-empty "body" wins and "content" is read only as a fallback, e.g. body "" and
        // content "Hi" give the message "Hi".
        message = TextUtils.isEmpty(body) ? getString("content", "", data) : body;

        titleColor = getString(KEY_TITLE_COLOR, null, data);
        bodyColor = getString(KEY_BODY_COLOR, null, data);
        bgColor = getString(KEY_BG_COLOR, null, data);
        iconUrl = getString(KEY_ICON_URL, null, data);
        miniIconLabel = getString(KEY_MINI_ICON_LABEL, null, data);
        miniIconUrl = getString(KEY_MINI_ICON_NAME, null, data);
        bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        priority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        // A sound that is empty or cannot be read becomes "default", and that value is stored back
        // into data as well.
        try {
            sound = getString("sound", "", data);
        } catch (Exception e) {
            // 사운드 값을 읽지 못하면 기본 사운드를 사용한다.
        } finally {
            if (TextUtils.isEmpty(sound)) {
                sound = "default";
                data.put("sound", "default");
            }
            Logger.i(TAG, "sound File name : " + sound);
        }

        Bundle extras = new Bundle();

        try {
            for (String key : data.keySet()) {
                // Empty keys and empty or null values are skipped, so the null defaults that
                // getString stored for missing styling keys never reach the bundle.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data.get(key))) continue;

                extras.putString(key, data.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.w(TAG, "Unexpected exception : " + e.getMessage());
        }

        // The intent copies the app's launch intent. The PendingIntent uses request code 0 and
        // FLAG_UPDATE_CURRENT, so a PendingIntent left from an earlier message is reused with its
        // extras replaced. It is then passed through getNotificationServiceIntent before being set
        // on the notification.
        Intent intent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // contentIntent

        PendingIntent contentIntent = getNotificationServiceIntent(context, remoteMessage, PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));  // Notification 에 있는 Pending Intent 는 알림을 클릭하면 설정한 class 로 오게 된다.

        // A notification is posted only when the app is in the background or the screen is off. In
        // the foreground with the screen on, nothing is shown.
        if (!ActivityLifecycleTracker.isInForeground() || !PushUtil.isScreenOn(context)) {
            Logger.d(TAG, "Set NotificationManager.");

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (intent != null) {
                // SINGLE_TOP and CLEAR_TOP reuse an existing instance of the launched activity.
                // NEW_TASK is needed because this starts from a receiver context, and the launched
                // task is kept out of recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                final PushNotificationBuilder notificationBuilder = PushNotificationBuilder.getInstance(context);
                // reset clears whatever an earlier use of the builder instance set, before this
                // message's values are assigned.
                notificationBuilder.reset();
                notificationBuilder.setContentIntent(contentIntent, intent);

                notificationBuilder.title = title;
                notificationBuilder.message = message;
                String soundName;
                try {
                    // Strips the extension, e.g. "ding.mp3" becomes "ding". With no dot, indexOf
                    // returns -1 and substring throws, so the whole name is kept, e.g. "default".
                    soundName = sound.substring(0, sound.indexOf("."));
                } catch (Exception e) {
                    soundName = sound;
                }

                notificationBuilder.soundName = soundName;

                // Each styling field is overwritten only by a non-empty value; otherwise the value
                // left by reset stays.
                if (!TextUtils.isEmpty(titleColor)) notificationBuilder.titleColor = titleColor;
                if (!TextUtils.isEmpty(bodyColor)) notificationBuilder.textColor = bodyColor;
                if (!TextUtils.isEmpty(bgColor)) notificationBuilder.backgroundColor = bgColor;
                if (!TextUtils.isEmpty(iconUrl)) notificationBuilder.largeIconSource = iconUrl;
                if (!TextUtils.isEmpty(miniIconLabel)) notificationBuilder.infoText = miniIconLabel;
                if (!TextUtils.isEmpty(miniIconUrl)) notificationBuilder.rightIconSource = miniIconUrl;
                if (!TextUtils.isEmpty(bigPictureUrl)) notificationBuilder.bigPictureUrl = bigPictureUrl;
                if (!TextUtils.isEmpty(priority)) notificationBuilder.priority = priority;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 이전 notification을 삭제한다
                        notificationManager.cancel(NOTIFICATION_ID);

                        Logger.d(TAG, "start Notification");
                        Notification notification = notificationBuilder.build();
                        Logger.d(TAG, "end  Notification");

                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }).start();
            }
        }
    }
}
