/*
 * Builds the withdraw gateway request, sending the checked userId as its only parameter and the
 * access token through the GatewayRequest constructor.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Preconditions;

public final class WithdrawRequest extends GatewayRequest {

    public WithdrawRequest(String userId, String accessToken, @NonNull String appId, @NonNull String appKey) {
        super("withdraw", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", (Object) userId);
    }
}
