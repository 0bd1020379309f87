/*
 * Fetches the FCM token from FirebaseInstanceId as a PushService whose push type is "FCM".
 * requestToken runs the Firebase completion listener on a single shared background thread. It then
 * moves to the UI thread, turns the task outcome into a PushResult plus a possibly null token, and
 * passes both to the RequestTokenCallback. Every instance also sets up analytics and SDK usage
 * logging when it is built.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.ttba.SdkUsageLogger;
import com.pridalio.android.util.UiThreadHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A implementation of the {@link PushService} for FCM
 */
public class FirebasePushService extends PushService {
    private static final String TAG = FirebasePushService.class.getSimpleName();

    /**
     * Static, so every instance shares this one worker thread. It only receives the task
     * completion before the work moves to the UI thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The constructor
     *
     * @param context a context
     */
    public FirebasePushService(@NonNull Context context) {
        // Analytics and usage logging run on each construction. onNewToken in
        // FirebaseMessageReceiver builds a new instance for every token refresh.
        super(context);

        ToastPushAnalytics.initialize(context);

        SdkUsageLogger.shouldLog(context, "push-fcm");
    }

    @Override
    public String getPushType() {
        // Used as the key for stored tokens and agreements and as the audit push type, so changing
        // it would orphan previously stored values.
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull final RequestTokenCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(EXECUTOR, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull final Task<InstanceIdResult> task) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token stays null on every failure path, so callers only get a token
                        // when pushResult comes from newSuccess().
                        String token = null;
                        PushResult pushResult;
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            String message = "Fail to get a token";
                            if (exception != null) {
                                // For example, an exception message "timeout" gives "Fail to get a
                                // token caused by timeout".
                                message += String.format(" caused by %s", exception.getMessage());
                            }

                            PushLog.e(FirebasePushService.TAG, message, exception);
                            pushResult = new PushResult(101, message, task.getException());
                        } else {
                            InstanceIdResult instanceIdResult = task.getResult();
                            // A successful task can still give a null result. That case is also
                            // reported as code 101, the same as a failed task.
                            if (instanceIdResult != null) {
                                pushResult = PushResult.newSuccess();
                                // The token itself may still be empty. RegisterTokenFlow checks
                                // for that separately.
                                token = instanceIdResult.getToken();
                            } else {
                                pushResult = new PushResult(101,
                                        "Fail to get a token (InstanceIdResult is null)",
                                        task.getException());
                            }
                        }

                        callback.onReceive(pushResult, token);
                    }
                });
            }
        });
    }
}
