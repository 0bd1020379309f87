/*
 * Looks up the server-side record for the token stored for one push service. execute first checks
 * that an app key and service zone were saved, then reads the stored token. Only then does it
 * query the push API through PushApiClient. Each outcome is posted to the QueryTokenInfoCallback
 * on the UI thread through notifyResult: code 100 when not initialized, 105 when no token is
 * stored, 104 when the API call fails, or success with the TokenInfo.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.ttia.ResultCallback;
import com.pridalio.android.push.ttia.PushApiClient;
import com.pridalio.android.push.ttia.QueryRequest;
import com.pridalio.android.util.UiThreadHelper;

/**
 * A class for querying a token info
 *
 * It calls a {@link QueryTokenInfoCallback} on the UI thread.
 */
public final class QueryTokenInfoFlow implements PushFlow {
    @NonNull
    private final Context context;

    @NonNull
    private final PushService service;

    @NonNull
    private final QueryTokenInfoCallback callback;

    /**
     * The constructor
     *
     * @param context a {@link Context} instance to get stored info
     * @param service a service instance to get a token
     * @param callback a callback for callback a result to a caller
     */
    public QueryTokenInfoFlow(@NonNull Context context,
                              @NonNull PushService service,
                              @NonNull QueryTokenInfoCallback callback) {
        // The service is used only for its push type, which chooses the stored token. Its
        // requestToken is never called here.
        this.context = context;
        this.service = service;
        this.callback = callback;
    }

    private void notifyResult(@NonNull final PushResult pushResult,
                              @Nullable final TokenInfo tokenInfo) {
        // Every exit of execute goes through here, so the callback runs on the UI thread whether
        // the result is decided on the caller's thread or in the API callback.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(pushResult, tokenInfo);
            }
        });
    }

    private void auditError(@NonNull String action, @Nullable String token, @NonNull String message) {
        PushAuditLogger.logError(context, action, service.getPushType(), ToastSdk.getUserId(), token, message, null);
    }

    @Override
    @AnyThread
    public void execute() {
        PushPreferences preferences = PushPreferences.getPreferences(context);
        String appKey = preferences.getAppKey();
        ServiceZone serviceZone = preferences.getServiceZone();

        // Unlike registration, only app key and service zone are required, since the query request
        // carries just the token and push type.
        if (TextUtils.isEmpty(appKey) || serviceZone == null) {
            PushResult pushResult = new PushResult(100,
                    "You must initialize the ToastPush by calling ToastPush.initialize(...).");
            notifyResult(pushResult, null);
            return;
        }

        // Reads the token saved by a successful registration. RegisterTokenFlow stores it and
        // UnregisterTokenFlow removes it.
        final String token = preferences.getToken(context, service.getPushType());
        if (TextUtils.isEmpty(token)) {
            notifyResult(new PushResult(105, "Token has never been registered."), null);
            return;
        }

        QueryRequest tokenInfoRequest = new QueryRequest(token, service.getPushType());
        PushApiClient pushApiClient = new PushApiClient(context, serviceZone);
        // Failures keep the exception's message and attach the exception itself to the result with
        // code 104. Successes pass the server's TokenInfo unchanged.
        pushApiClient.query(appKey, tokenInfoRequest, new ResultCallback<TokenInfo>() {
            @Override
            public void onFailure(ToastPushException e) {
                PushResult pushResult = new PushResult(104, e.getMessage(), e);
                notifyResult(pushResult, null);
            }

            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                notifyResult(PushResult.newSuccess(), tokenInfo);
            }
        });
    }
}
