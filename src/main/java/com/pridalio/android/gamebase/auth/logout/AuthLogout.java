/*
 * Logs a user out by building a LogoutRequest from the user id, access token and client
 * credentials, then passing it to request. request sends it through the shared web socket manager
 * and maps the answer to the listener as a failure or a plain success. Because request is public
 * and takes the domain and api name as parameters, other calls whose answer is only a result can
 * reuse the same callback handling and error labels.
 */
package com.pridalio.android.gamebase.auth.logout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthExceptionUtil;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;
import com.pridalio.android.gamebase.response.WebSocketRequest;

/**
 * 로그아웃을 진행하는 클래스.
 */
public class AuthLogout implements AuthLogoutApi {

    /**
     * Tag used for every log line, including those of requests sent for other apis.
     */
    public static final String TAG = "AuthLogout";

    /**
     * Domain passed to request for logout, so logout exceptions are labeled with this class's full
     * name.
     */
    public static final String LOGOUT_CLASS_NAME = "com.pridalio.android.gamebase.auth.logout.AuthLogout";
    /**
     * Shared connection all requests from this class go through.
     */
    private final GamebaseWebSocketManager webSocketManager;
    /**
     * Client credentials copied into each LogoutRequest.
     */
    private final String clientId;
    private final String clientSecret;

    public AuthLogout(GamebaseWebSocketManager webSocketManager, String clientId, String clientSecret) {
        this.webSocketManager = webSocketManager;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void logout(@NonNull String userId, @NonNull String accessToken, @NonNull final LogoutCallback listener) {
        Logger.d(TAG, "requestLogout()");

        // Both values are checked before the request is built.
        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        LogoutRequest request = new LogoutRequest(userId, accessToken, clientId, clientSecret);
        // logout becomes the api name in log lines and in any exception.
        request(request, LOGOUT_CLASS_NAME, "logout", listener);
    }

    /**
     * Sends a gateway request whose answer carries nothing but its result: the logout here, and
     * the withdraw for AuthWithdrawClient.
     */
    public void request(@NonNull WebSocketRequest request, @NonNull final String domain,
                        @NonNull final String apiName, @NonNull final LogoutCallback listener) {
        this.webSocketManager.request(request, new ResponseCallback() {

            @Override
            public void onResponse(@NonNull LaunchingResult launchResult,
                                     @Nullable ServerResponse response, @Nullable GamebaseException launchException) {
                // A launch exception is passed on unchanged; nothing from the answer is read.
                if (launchException != null) {
                    listener.onFailure(launchException);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful() == false) {
                        // apiName makes the log line name the actual call, for example logout.
                        Logger.v(TAG, "Request " + apiName + " failed (" + response.getJson() + ")");

                        // A server-side failure becomes an exception labeled with the caller's
                        // domain and apiName, so each reuse of request gets its own labels.
                        GamebaseException exception = AuthExceptionUtil.createException(domain, apiName, response);

                        listener.onFailure(exception);
                    } else {
                        Logger.d(TAG, "Request " + apiName + " successful");

                        // Success carries no data; the listener only learns that the call went
                        // through.
                        listener.onSuccess();
                    }
                }
            }
        });
    }
}
