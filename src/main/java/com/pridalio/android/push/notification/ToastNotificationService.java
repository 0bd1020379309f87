/*
 * Handles the intent fired when a notification is clicked, running on the IntentService worker
 * thread. When the extras carry a ToastPushMessage, it sends an OPENED analytics event if the
 * message enables analytics, calls the click listeners, then tries to open the message's click
 * action URL. Opening the URL ends handling. Otherwise control falls through to send the
 * PendingIntent stored under CONTENT_INTENT_KEY, if there is one.
 */
package com.pridalio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

/**
 * 노티피케이션 영역에서 발생한 클릭 이벤트를 처리합니다.
 * <p>
 * 이 서비스에서는 다음과 같은 작업을 처리합니다.
 * </p>
 * <li>애널리틱스가 설정된 경우 OPENED 이벤트 전송
 * <li>등록된 {@link PushListenerManager} 의 클릭 콜백 호출
 * <li>클릭동작 URL 이 설정된 경우 이를 열기
 * <li>{@link ToastNotificationService#CONTENT_INTENT_KEY} 로 전달된 {@link PendingIntent} 실행
 *
 * @see PendingIntent
 */
public class ToastNotificationService extends IntentService {

    /**
     * 푸시 메시지 클릭 실행동작입니다.
     */
    public static final String CONTENT_INTENT_KEY = "com.pridalio.android.push.notification.contentIntent";

    /**
     * 푸시 메시지 {@code ToastPushMessage} 의 key 값입니다.
     */
    public static final String PUSH_MESSAGE_KEY = "com.pridalio.android.push.notification.message";

    private static final String LOG_TAG = ToastNotificationService.class.getSimpleName();

    /**
     * The simple class name serves both as the worker thread name passed to IntentService and as
     * the log tag.
     */
    public ToastNotificationService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without extras there is neither a message nor a content intent to act on, so the click
        // is only logged.
        if (intent == null || intent.getExtras() == null) {
            PushLog.e(LOG_TAG, "Failed to handle notification intent: intent or bundle is null");
            return;
        }

        Context context = getApplicationContext();

        Bundle bundle = intent.getExtras();

        Parcelable payload = bundle.getParcelable(PUSH_MESSAGE_KEY);
        // A missing entry comes back as null and fails this check, but the content intent below is
        // still tried.
        if (payload instanceof ToastPushMessage) {
            ToastPushMessage message = (ToastPushMessage)payload;

            if (message.isAnalyticsEnabled()) {
                AnalyticsEvent event = ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
                // An event that isValid rejects is dropped without logging.
                if (event.isValid()) {
                    ToastPushAnalytics.sendEvent(context, event);
                }
            }

            PushListenerManager.getInstance().onClickNotification(message);

            if (!TextUtil.isEmpty(message.getClickAction())) {
                // Returning here skips the content intent, so an opened URL replaces the default
                // launch.
                if (NotificationUtils.openURL(context, message.getClickAction())) {
                    return;
                }

                PushLog.e(LOG_TAG, "Failed to open url: " + message.getClickAction());
            }
        }

        // Reached when there is no message, no click action, or the URL failed to open.
        Parcelable contentIntentParcelable = bundle.getParcelable(CONTENT_INTENT_KEY);
        if (contentIntentParcelable instanceof PendingIntent) {
            PendingIntent contentIntent = (PendingIntent)contentIntentParcelable;
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(LOG_TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
