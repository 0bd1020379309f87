package com.pridalio.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public final class ToastPushMessageHandler {

  /**
   * Push Message가 내려왔을 때 PushMessageReceiver에 적용되는 Intent action.
   */
  public static final String ACTION = "com.pridalio.android.push.MESSAGE_EVENT";

  /**
   * Push message receive Permission 이름
   *
   * <p>{@link #post} method에서 broadcast로 전달할 때 사용자 Package 이름과 조합하여 Receiver에 적용.</p>
   * 
   * @see #post
   */
  public static final String MESSAGE_RECEIVE_PERMISSION = "toast.push.permission.RECEIVE";

  /**
   * Push Message가 내려왔을 때 {@link Intent} extra에 전달되는 Push 메시지 정보 key.
   */
  public static final String PUSH_MESSAGE_KEY = "com.pridalio.android.push.message";

  /**
   * Push Message가 내려왔을 때 {@link Intent} extra에 전달되는 Push 메시지를 전송한 발신자 정보 key.
   */
  public static final String PUSH_SENDER_KEY = "com.pridalio.android.push.sender";
  
  private static final String TAG = "ToastPushMessageHandler";

  /**
   * <p>
   * 수신한 Push message를 모든 listener에 전달하고, {@link #ACTION} Intent로 broadcast.
   * </p>
   * 
   * <p>
   * {@link android.content.BroadcastReceiver Receiver}가 정의되어 있지 않고 앱이 foreground가 아닌 경우에는
   * status bar에 push message를 표시.
   * </p>
   * 
   * @param context {@link Context}
   * @param message 수신한 {@link ToastPushMessage}
   * @param senderId Push message의 발신자 정보
   */
  public static final void post(@NonNull Context context,
                                @NonNull ToastPushMessage message,
                                @Nullable String senderId) {
    // The RECEIVED analytics event goes out before any delivery, and only when the message enables
    // analytics.
    if (message.isAnalyticsEnabled()) {
      ToastPushAnalytics.sendEvent(context,
          ToastPushAnalytics.getAnalyticsEvent(context,
              "RECEIVED",
              message));
    }

    ArrayList<Intent> intents = findReceiverIntents(context);
    boolean isAppForeground = ActivityLifecycleTracker.isForeground();
    
      // When any receiver exists, displaying the message is left to the receivers. The helper
      // posts a notification only when none exist and the app is in the background. In the
      // foreground with no receiver, nothing is shown.
      if (intents.size() > 0) {
          // For example, package "com.example.app" gives
          // "com.example.app.toast.push.permission.RECEIVE". Only receivers holding that
          // permission get the broadcast.
          String permission = String.format("%s.%s", context.getPackageName(),
                  ToastPushMessageHandler.MESSAGE_RECEIVE_PERMISSION);
          // Each intent names one receiver class explicitly, so one broadcast is sent per
          // receiver.
          for (Intent intent : intents) {
                  intent.putExtra(ToastPushMessageHandler.PUSH_MESSAGE_KEY, message);
                  if (senderId != null) {
                      intent.putExtra(ToastPushMessageHandler.PUSH_SENDER_KEY, senderId);
              }
            context.sendBroadcast(intent, permission);
          }
      } else if(!isAppForeground) {
      // 어떤 컴포넌트도 메시지를 수신하지 않았고, 포그라운드 상황이 아니면 메시지를 직접 출력한다.
      NotificationHelper.getInstance(context).postMessage(message);
    }
      
      // Listeners are told in every case, after the broadcast or notification, whether the app is
      // in the background.
      PushListenerManager.getInstance().onReceiveMessage(message, !isAppForeground);
  }
  
  @NonNull
  private static ArrayList<Intent> findReceiverIntents(@NonNull Context context) {
    Intent intent = new Intent(ACTION);
    // Limits the query to receivers declared in this app's own package.
    intent.setPackage(context.getPackageName());
    
    // Query receivers that have matched with action.
    List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
    ArrayList<Intent> intents = new ArrayList<Intent>();
    if(receivers.size() > 0) {
      
      // Write intents for sending. 
      for (ResolveInfo info : receivers) {
      try {
          // A receiver whose class cannot be loaded is logged and skipped, so the list can be
          // shorter than the query result. No match yields an empty list.
          Class<?> clazz = Class.forName(info.activityInfo.name);
          Intent receiverIntent = new Intent(context, clazz);
          intents.add(receiverIntent);
        } catch (ClassNotFoundException e) {
            PushLog.e(TAG, "class not found.", e);
        }
      }
    } 
    
    return intents;
  }
}
