/*
 * Removes the token stored for one push service from the push server. execute requires the same
 * four saved settings as registration, then reads the stored token. With no stored token it
 * reports code 0 without calling the server. Otherwise it sends an UnregisterRequest through
 * PushApiClient. The stored token is deleted only after the server accepts. Every result reaches
 * the UnregisterTokenCallback on the UI thread through notifyResult.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.UnregisterTokenCallback;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.ttia.ResultCallback;
import com.pridalio.android.push.ttia.PushApiClient;
import com.pridalio.android.push.ttia.UnregisterRequest;
import com.pridalio.android.util.UiThreadHelper;

/**
 * A class for unregistering a token
 *
 * It calls a {@link UnregisterTokenCallback} on the UI thread.
 */
public final class UnregisterTokenFlow implements PushFlow {
    /**
     * The context is used to read and change PushPreferences and to build the API client.
     */
    @NonNull
    private final Context context;

    /**
     * Only the service's push type is used. It chooses the stored token and goes into the request.
     */
    @NonNull
    private final PushService service;

    @NonNull
    private final UnregisterTokenCallback callback;

    /**
     * The constructor
     *
     * @param context a {@link Context} instance to get stored info
     * @param service a service instance to get a token
     * @param callback a callback for callback a result to a caller
     */
    public UnregisterTokenFlow(@NonNull Context context,
                               @NonNull PushService service,
                               @NonNull UnregisterTokenCallback callback) {
        this.context = context;
        this.service = service;
        this.callback = callback;
    }

    /**
     * The callback always runs on the UI thread, whether the result comes from the synchronous
     * checks or from the API callback.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final String token) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, token);
            }
        });
    }

    private void auditError(@NonNull String action,
                            @Nullable String userId, @Nullable String token, @NonNull String message) {
        PushAuditLogger.logError(context, action, service.getPushType(), userId, token, message, null);
    }

    @Override
    @AnyThread
    public void execute() {
        final PushPreferences preferences = PushPreferences.getPreferences(context);

        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        final String country = preferences.getCountry();
        final String language = preferences.getLanguage();

        // A missing app key, service zone, country or language gives code 100 before any request.
        // The stored token is not touched.
        if (TextUtils.isEmpty(appKey) || serviceZone == null || TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) {
            PushResult result = new PushResult(100,
                    "You must initialize the ToastPush by calling ToastPush.initialize(...).");
            notifyResult(result, null);

            return;
        }

        // Captured here because the API callback needs the same push type to remove the token
        // after success.
        final String pushType = service.getPushType();
        final String token = preferences.getToken(context, service.getPushType());
        // With no stored token there is nothing to send. A second unregister after a successful
        // one ends here, because onSuccess removed the token.
        if (TextUtils.isEmpty(token)) {
            PushResult pushResult = new PushResult(0, "Already a token has been unregistered.");
            notifyResult(pushResult, null);
        } else {
            UnregisterRequest unregisterRequest = new UnregisterRequest(pushType, token);

            PushApiClient pushApiClient = new PushApiClient(context, serviceZone);
            pushApiClient.unregister(appKey, unregisterRequest, new ResultCallback<String>() {
                @Override
                public void onFailure(ToastPushException e) {
                    // The stored token is kept on failure, so a later call sends the same token
                    // again.
                    PushResult pushResult = new PushResult(104, e.getMessage(), e);
                    notifyResult(pushResult, null);
                }

                @Override
                public void onSuccess(String token) {
                    // Removing the token by push type makes QueryTokenInfoFlow report code 105
                    // afterwards. On the next registration, RegisterTokenFlow sends no old token.
                    preferences.removeToken(context, pushType);
                    notifyResult(PushResult.newSuccess(), token);
                }
            });
        }
    }
}
