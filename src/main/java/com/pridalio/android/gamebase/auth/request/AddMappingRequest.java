/*
 * Builds the addMapping gateway request: userId, the forcing flag and, in the second form,
 * forcingMappingKey go in as parameters, while the identity provider details and the device
 * description go in the payload.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public final class AddMappingRequest extends GatewayRequest {

    public AddMappingRequest(String userId, String accessToken, boolean isForced,
                             AuthProviderConfiguration authProviderConfiguration,
                             AuthCredential authCredential, @NonNull String appId, @NonNull String appKey) {
        super("addMapping", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", (Object) userId);
        // Sent as a Boolean parameter; AuthMappingImpl uses the first constructor with false and
        // the second with true.
        putParameter("forcing", isForced);

        // getIdPInfo dereferences the configuration and credential, so nulls for those fail here
        // even when the caller did not check them.
        putPayload("idPInfo", getIdPInfo(authProviderConfiguration, authCredential));
        putPayload("member", getDeviceInfo());
    }

    public AddMappingRequest(String userId, String accessToken, boolean isForced, String forcingMappingKey,
                             AuthProviderConfiguration authProviderConfiguration,
                             AuthCredential authCredential, @NonNull String appId, @NonNull String appKey) {
        super("addMapping", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", (Object) userId);
        putParameter("forcing", isForced);
        // This class does not check forcingMappingKey; requestAddMappingForcibly checks it before
        // calling here.
        putParameter("forcingMappingKey", (Object) forcingMappingKey);

        putPayload("idPInfo", getIdPInfo(authProviderConfiguration, authCredential));
        putPayload("member", getDeviceInfo());
    }
}
