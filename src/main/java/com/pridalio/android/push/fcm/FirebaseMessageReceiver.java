/*
 * Receives FCM messages and token refreshes for the push SDK. An incoming message is turned into a
 * ToastPushMessage by FcmMessageConverter and handed to ToastPushMessageHandler with its sender. A
 * new token sets off a fresh registration through RegisterTokenFlow, using the app key, service
 * zone, agreement and user id saved in PushPreferences.
 */
package com.pridalio.android.push.fcm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushMessageHandler;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.internal.PushPreferences;

/**
 * A service class to receive a push message and a token in the lifecycle of an application for FCM
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    /**
     * Converts the message's data map, including its "title" and "body" entries, and posts it with
     * the sender from getFrom().
     */
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        ToastPushMessageHandler.post(this, new FcmMessageConverter(message).convert(this), message.getFrom());
    }

    @Override
    public final void onNewToken(String token) {
        // refresh registration id on demand.
        FirebasePushService service = new FirebasePushService(this);
        // Registration depends on settings saved earlier through PushPreferences. If any of them
        // is missing, the refresh is dropped.
        PushPreferences preferences = PushPreferences.getPreferences(this);

        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        // The agreement is looked up by the push type, here "FCM", so it matches what was stored
        // for this provider.
        ToastPushAgreement agreement = preferences.getAgreement(this, service.getPushType());

        if (TextUtils.isEmpty(appKey) || serviceZone == null || agreement == null) {
            PushLog.i(TAG, "It's the first time that you get a token. Or You must initialize the ToastPush " +
                    "by calling ToastPush.initialize(...).");
            return;
        }

        final String userId = preferences.getUserId();
        // With no saved user there is nothing to register against, so the refresh stops here.
        if (TextUtils.isEmpty(userId)) {
            PushLog.w(TAG, "User that registered a token is no one");
            return;
        }

        // The token passed to onNewToken is not handed on. RegisterTokenFlow asks
        // FirebasePushService for the current token itself and compares it with the stored one.
        new RegisterTokenFlow(this,
                service,
                userId,
                agreement,
                new RegisterTokenCallback() {
                    @Override
                    public void onRegister(@NonNull PushResult result, @Nullable String token) {
                        // The result is only logged. No caller is waiting for it.
                        PushLog.i(TAG, String.format("onNewToken,token=%s,result=%s", token, result.toString()));
                    }
                }).execute();
    }
}
