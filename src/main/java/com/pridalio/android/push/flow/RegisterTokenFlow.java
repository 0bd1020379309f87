/*
 * Registers the push provider's current token with the push server for a user. execute checks the
 * saved settings, reads the token stored from the last registration, and asks the PushService for
 * the current token. It then sends a RegisterRequest through PushApiClient. When the server
 * accepts it, the user id and token are saved to PushPreferences. Every result reaches the
 * RegisterTokenCallback on the UI thread. Failures are written to PushAuditLogger, and so is a
 * token change.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.ttia.ResultCallback;
import com.pridalio.android.push.ttia.PushApiClient;
import com.pridalio.android.push.ttia.RegisterRequest;
import com.pridalio.android.push.util.DeviceIdUtils;
import com.pridalio.android.util.TimeZoneUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for registering a token
 *
 * It calls a {@link RegisterTokenCallback} on the UI thread.
 */
public final class RegisterTokenFlow implements PushFlow {
    /**
     * The context is used for preferences, the device id, the API client and audit logging.
     */
    @NonNull
    private final Context context;

    @NonNull
    private final PushService service;

    /**
     * Sent as the request's uid and saved as the current user only after a successful
     * registration.
     */
    @NonNull
    private final String userId;

    @NonNull
    private final ToastPushAgreement agreement;

    @NonNull
    private final RegisterTokenCallback callback;

    /**
     * The constructor
     *
     * @param context a {@link Context} instance to get stored info
     * @param service a service instance to get a token
     * @param userId a userId to be registered
     * @param agreement a {@link ToastPushAgreement} to be agreed about push messages
     * @param callback a callback for callback a result to a caller
     */
    public RegisterTokenFlow(@NonNull Context context,
                             @NonNull PushService service,
                             @NonNull String userId,
                             @NonNull ToastPushAgreement agreement,
                             @NonNull RegisterTokenCallback callback) {
        this.context = context;
        this.service = service;
        this.userId = userId;
        this.agreement = agreement;
        this.callback = callback;
    }

    /**
     * All exits of execute end here. The provider and API callbacks may arrive on other threads,
     * so the result is always posted to the UI thread.
     */
    private void notifyCallback(@NonNull final PushResult result, @Nullable final String token) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, token);
            }
        });
    }

    /**
     * Logged at INFO level, with oldToken added to the audit data next to the new token, push type
     * and user id.
     */
    private void auditOldToken(@NonNull String action,
                               @Nullable String token,
                               @NonNull String oldToken,
                               @NonNull String message) {
        PushAuditLogger.logWithOldToken(context, action, service.getPushType(), userId, token, oldToken, message);
    }

    /**
     * The provider's result message goes into the audit data as "detailMessage". The fixed message
     * stays the same for both token failures.
     */
    private void auditError(@NonNull String action, @Nullable String token,
                            @NonNull String message, @NonNull String detailMessage) {
        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("detailMessage", detailMessage);

        PushAuditLogger.log(context, LogLevel.ERROR, action, service.getPushType(), userId, token, message, null, errorInfo);
    }

    @Override
    @AnyThread
    public void execute() {
        final PushPreferences preferences = PushPreferences.getPreferences(context);
        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        final String country = preferences.getCountry();
        final String language = preferences.getLanguage();

        // All four settings go into the request, so registration needs country and language too. A
        // missing value gives code 100 before the provider is asked for a token.
        if (TextUtils.isEmpty(appKey) || serviceZone == null || TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) {
            PushResult result = new PushResult(100,
                    "You must initialize the ToastPush by calling ToastPush.initialize(...).");
            notifyCallback(result, null);
            return;
        }

        // Read on the calling thread and captured for the request that is built later in the
        // provider callback.
        final String deviceId = DeviceIdUtils.getDeviceId(context);

        // Read before requestToken. The stored token is the last one registered with the server.
        final String oldToken = preferences.getToken(context, service.getPushType());

        service.requestToken(context, new RequestTokenCallback() {
            @Override
            public void onReceive(@NonNull PushResult result, @Nullable final String token) {
                // A provider failure is passed to the caller unchanged, with its own code and
                // whatever token came with it.
                if (result.isFailure()) {
                    auditError("GET_TOKEN", token, "Failed to get a token with a push provider", result.getMessage());
                    notifyCallback(result, token);
                    return;
                }

                // A provider can report success with a null or empty token. That is turned into
                // code 101, and nothing is sent to the server.
                if (TextUtils.isEmpty(token)) {
                    auditError("GET_TOKEN", token, "Failed to get a token with a push provider", result.getMessage());
                    PushResult fail = new PushResult(101, "Token is null or empty");
                    notifyCallback(fail, token);
                } else {
                    // Stored only after the server call succeeds, so after a failed registration
                    // the stored token is still the last registered one.
                    RegisterRequest.Builder builder = RegisterRequest.builder(token)
                            .agreement(agreement)
                            .country(country)
                            .language(language)
                            .deviceId(deviceId)
                            .pushType(service.getPushType())
                            .timezoneId(TimeZoneUtil.getId())
                            .uid(userId);

                    // The old token is sent only when a previous token exists and differs. For
                    // example, stored "A" and new "B" audits "Refresh a token" and sets oldToken
                    // "A". With stored "A" and new "A", no old token is sent.
                    if (!TextUtils.isEmpty(oldToken) && !token.equals(oldToken)) {
                        auditOldToken("REGISTER", token, oldToken, "Refresh a token");
                        builder.oldToken(oldToken);
                    }

                    PushApiClient pushApiClient = new PushApiClient(context, serviceZone);
                    // The server answers with a string that reaches the callback as the registered
                    // token. The token saved locally is the provider's token.
                    pushApiClient.register(appKey, builder.build(), new ResultCallback<String>() {
                        @Override
                        public void onFailure(ToastPushException e) {
                            // Code 104 marks a server API failure. The callback gets a null token
                            // and the provider token is not stored.
                            PushResult pushResult = new PushResult(104, e.getMessage(), e);
                            notifyCallback(pushResult, null);
                        }

                        @Override
                        public void onSuccess(String registeredToken) {
                            // The user id is saved here, so FirebaseMessageReceiver can
                            // re-register after a token refresh only once some registration has
                            // succeeded.
                            preferences.putUserId(userId);
                            preferences.putToken(context, service.getPushType(), token);
                            notifyCallback(PushResult.newSuccess(), registeredToken);
                        }
                    });
                }
            }
        });
    }
}
