/*
 * Builds the idPLogin gateway request from a provider configuration and credential plus the device
 * description. It passes null as the access token, so unlike the token-based requests in this
 * package it carries none.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public final class IdPLoginRequest extends GatewayRequest {

    public IdPLoginRequest(AuthProviderConfiguration authProviderConfiguration,
                           AuthCredential authCredential,
                           @NonNull String appId, @NonNull String appKey) {
        super("idPLogin", null, appId, appKey);

        putPayload("idPInfo", getIdPInfo(authProviderConfiguration, authCredential));
        putPayload("member", getDeviceInfo());
    }
}
