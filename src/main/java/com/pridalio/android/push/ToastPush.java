package com.pridalio.android.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.flow.QueryTokenInfoFlow;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.flow.UnregisterTokenFlow;
import com.pridalio.android.push.flow.UpdateTokenInfoFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.util.UiThreadHelper;

/**
 * <p>
 * Toast Push의 진입점. {@link #initialize}로 서비스 형식과 구성 정보를 설정한 뒤 token을 등록, 조회, 해지한다.
 * </p>
 *
 * <p>
 * 모든 콜백은 UI thread에서 호출된다.
 * </p>
 */
public final class ToastPush {
    private static final String TAG = ToastPush.class.getSimpleName();

    @Nullable
    private static PushService pushService;

    /**
     * The result every call gets until an initialize succeeds: not initialized (100), or the
     * unsupported type (103) of the last initialize.
     */
    @NonNull
    private static PushResult initializeResult = new PushResult(100,
            "You must initialize the ToastPush by calling ToastPush.initialize(...).");

    private ToastPush() {
    }

    /**
     * <p>
     * 서비스 형식("FCM")과 구성 정보로 Toast Push를 초기화한다. 앱키, 서비스 존, 국가와 언어는 저장되어
     * token 등록, 조회, 해지와 token 갱신에 쓰인다.
     * </p>
     *
     * @param pushType 서비스 형식
     * @param configuration {@link ToastPushConfiguration}
     */
    public static synchronized void initialize(@NonNull String pushType,
                                               @NonNull ToastPushConfiguration configuration) {
        Context context = configuration.getContext().getApplicationContext();
        try {
            pushService = PushServiceFactory.createService(context, pushType);
        } catch (IllegalArgumentException e) {
            PushLog.e(TAG, "Failed to initialize ToastPush", e);
            pushService = null;
            initializeResult = new PushResult(103, e.getMessage(), e);
            return;
        }

        PushPreferences preferences = PushPreferences.getPreferences(context);
        preferences.putAppKey(configuration.getAppKey());
        preferences.putServiceZone(configuration.getServiceZone());
        preferences.putCountry(configuration.getCountry());
        preferences.putLanguage(configuration.getLanguage());
    }

    @Nullable
    private static synchronized PushService getService() {
        return pushService;
    }

    private static void notifyUninitialized(@NonNull final PushResultReceiver receiver) {
        final PushResult result;
        synchronized (ToastPush.class) {
            result = initializeResult;
        }
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiver.onResult(result);
            }
        });
    }

    /**
     * <p>
     * 현재 사용자(ToastSdk의 user id)로 push token을 등록한다. 동의 정보는 저장되어 token이 갱신될 때 다시
     * 쓰인다.
     * </p>
     *
     * @param context {@link Context}
     * @param agreement 수신 동의 정보
     * @param callback 결과 콜백
     */
    public static void registerToken(@NonNull Context context,
                                     @NonNull ToastPushAgreement agreement,
                                     @NonNull final RegisterTokenCallback callback) {
        PushService service = getService();
        if (service == null) {
            notifyUninitialized(new PushResultReceiver() {
                @Override
                public void onResult(@NonNull PushResult result) {
                    callback.onRegister(result, null);
                }
            });
            return;
        }

        String userId = ToastSdk.getUserId();
        if (TextUtils.isEmpty(userId)) {
            final PushResult result = new PushResult(102,
                    "User ID is not registered. Set a user ID with ToastSdk.setUserId(...).");
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(result, null);
                }
            });
            return;
        }

        Context appContext = context.getApplicationContext();
        PushPreferences.getPreferences(appContext).putAgreement(appContext, service.getPushType(), agreement);
        new RegisterTokenFlow(appContext, service, userId, agreement, callback).execute();
    }

    /**
     * <p>
     * 서버에 등록된 token 정보를 조회한다.
     * </p>
     *
     * @param context {@link Context}
     * @param callback 결과 콜백
     */
    public static void queryTokenInfo(@NonNull Context context,
                                      @NonNull final QueryTokenInfoCallback callback) {
        PushService service = getService();
        if (service == null) {
            notifyUninitialized(new PushResultReceiver() {
                @Override
                public void onResult(@NonNull PushResult result) {
                    callback.onQuery(result, null);
                }
            });
            return;
        }
        new QueryTokenInfoFlow(context.getApplicationContext(), service, callback).execute();
    }

    /**
     * <p>
     * 서버에 등록된 token을 해지한다. 콜백에는 해지된 token이 전달된다.
     * </p>
     *
     * @param context {@link Context}
     * @param callback 결과 콜백
     */
    public static void unregisterToken(@NonNull Context context,
                                       @NonNull final UnregisterTokenCallback callback) {
        PushService service = getService();
        if (service == null) {
            notifyUninitialized(new PushResultReceiver() {
                @Override
                public void onResult(@NonNull PushResult result) {
                    callback.onUnregister(result, null);
                }
            });
            return;
        }
        new UnregisterTokenFlow(context.getApplicationContext(), service, callback).execute();
    }

    /**
     * <p>
     * 서버에 등록된 token 정보를 조회하여, 설정된 값만 바꾸어 다시 등록한다.
     * </p>
     *
     * @param context {@link Context}
     * @param params 바꿀 값
     * @param callback 결과 콜백
     */
    public static void updateTokenInfo(@NonNull Context context,
                                       @NonNull UpdateTokenInfoParams params,
                                       @NonNull final UpdateTokenInfoCallback callback) {
        PushService service = getService();
        if (service == null) {
            notifyUninitialized(new PushResultReceiver() {
                @Override
                public void onResult(@NonNull PushResult result) {
                    callback.onUpdate(result, null);
                }
            });
            return;
        }
        new UpdateTokenInfoFlow(context.getApplicationContext(), service, params, callback).execute();
    }

    /**
     * <p>
     * 메시지를 수신했을 때 호출될 listener를 설정한다. null이면 제거한다.
     * </p>
     *
     * @param listener {@link OnReceiveMessageListener}
     */
    public static void setOnReceiveMessageListener(@Nullable OnReceiveMessageListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    private interface PushResultReceiver {
        void onResult(@NonNull PushResult result);
    }
}
