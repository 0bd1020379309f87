/*
 * Builds the removeMapping gateway request that unlinks the provider named by idPCode from userId.
 * All three identifying values are checked and sent as parameters, and the access token also goes
 * to the base constructor.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Preconditions;

public final class RemoveMappingRequest extends GatewayRequest {

    public RemoveMappingRequest(String idPCode, String userId, String accessToken,
                                @NonNull String appId, @NonNull String appKey) {
        super("removeMapping", accessToken, appId, appKey);

        Preconditions.checkNotNull(idPCode, "providerName");
        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(accessToken, "accessToken");

        putParameter("idPCode", (Object) idPCode);
        putParameter("userId", (Object) userId);
        putParameter("accessToken", (Object) accessToken);
    }
}
