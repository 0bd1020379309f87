/*
 * Sends the member-deletion request. withdraw checks its two arguments, builds a WithdrawRequest
 * from them and the stored client id and secret, and hands it to an AuthLogout built in the
 * constructor from the same web socket manager and credentials. The WithdrawCallback is also a
 * LogoutCallback, so it is passed to that client unchanged.
 */
package com.pridalio.android.gamebase.auth.withdraw;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.logout.AuthLogout;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Sends the withdraw request the way AuthLogout sends the logout.
 */
public class AuthWithdrawClient implements AuthWithdrawApi {

    public static final String TAG = "AuthWithdraw";

    /**
     * Class name sent with every request, together with the method name "withdraw".
     */
    public static final String WITHDRAW_CLASS_NAME = "com.pridalio.android.gamebase.auth.withdraw.AuthWithdraw";
    private final AuthLogout gatewayClient;
    private final String clientId;
    private final String clientSecret;

    public AuthWithdrawClient(GamebaseWebSocketManager webSocketManager, String clientId, String clientSecret) {
        this.gatewayClient = new AuthLogout(webSocketManager, clientId, clientSecret);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void withdraw(@NonNull String userId, @NonNull String accessToken, @NonNull final WithdrawCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        // A null userId or accessToken throws NullPointerException here, before any request is
        // built, so the callback is never called; empty strings pass.
        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        WithdrawRequest request = new WithdrawRequest(userId, accessToken, clientId, clientSecret);
        gatewayClient.request(request, WITHDRAW_CLASS_NAME, "withdraw", callback);
    }
}
