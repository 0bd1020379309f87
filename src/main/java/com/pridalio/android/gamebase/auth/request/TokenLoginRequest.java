/*
 * Builds the tokenLogin gateway request from an existing provider access token: idPCode and the
 * token, plus extraParams when given, form tokenInfo, and the device description goes under
 * member.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public final class TokenLoginRequest extends GatewayRequest {

    public TokenLoginRequest(@NonNull String idPCode, @NonNull String accessToken,
                             @Nullable Map<String, Object> extraParams,
                             @NonNull String appId, @NonNull String appKey) {
        super("tokenLogin", accessToken, appId, appKey);

        putPayload("tokenInfo", getTokenParamsWithExtra(idPCode, accessToken, extraParams));
        putPayload("member", getDeviceInfo());
    }
}
