/*
 * Builds the logout gateway request. The access token is sent twice: once through the
 * GatewayRequest constructor and once as an explicit accessToken parameter alongside userId.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Preconditions;

public final class LogoutRequest extends GatewayRequest {

    public LogoutRequest(@NonNull String userId, @NonNull String accessToken,
                         @NonNull String appId, @NonNull String appKey) {
        super("logout", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        putParameter("userId", (Object) userId);
        putParameter("accessToken", (Object) accessToken);
    }
}
