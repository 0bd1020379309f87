package com.pridalio.android.gamebase.auth.withdraw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.AuthExceptionUtil;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

/**
 * Sends the withdraw request, in the same way AuthLogout sends the logout.
 */
public class AuthWithdrawClient implements AuthWithdrawApi {

    public static final String TAG = "AuthWithdraw";

    public static final String WITHDRAW_CLASS_NAME = "com.pridalio.android.gamebase.auth.withdraw.AuthWithdraw";
    private final GamebaseWebSocketManager webSocketManager;
    private final String clientId;
    private final String clientSecret;

    public AuthWithdrawClient(GamebaseWebSocketManager webSocketManager, String clientId, String clientSecret) {
        this.webSocketManager = webSocketManager;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void withdraw(@NonNull String userId, @NonNull String accessToken, @NonNull final WithdrawCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        WithdrawRequest request = new WithdrawRequest(userId, accessToken, clientId, clientSecret);
        this.webSocketManager.request2(request, new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult launchResult,
                                   @Nullable ServerResponse response, @Nullable GamebaseException launchException) {
                if (launchException != null) {
                    callback.onFailure(launchException);
                } else {
                    Preconditions.checkNotNull(response, "response");

                    if (response.isSuccessful() == false) {
                        Logger.v(TAG, "Request withdraw failed (" + response.getJson() + ")");

                        GamebaseException exception = AuthExceptionUtil.createException(WITHDRAW_CLASS_NAME, "withdraw", response);

                        callback.onFailure(exception);
                    } else {
                        Logger.d(TAG, "Request withdraw successful");

                        callback.onSuccess();
                    }
                }
            }
        });
    }
}
