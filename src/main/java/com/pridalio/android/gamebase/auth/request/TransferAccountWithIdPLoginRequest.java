/*
 * Builds the transferAccountWithIdPLogin gateway request, which combines a provider login (idPInfo
 * and member, with no access token) with an account id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.HashMap;

public final class TransferAccountWithIdPLoginRequest extends GatewayRequest {

    public TransferAccountWithIdPLoginRequest(final String accountId, final String accountPassword,
                                              AuthProviderConfiguration authProviderConfiguration,
                                              AuthCredential authCredential,
                                              @NonNull String appId, @NonNull String appKey) {
        super("transferAccountWithIdPLogin", null, appId, appKey);

        putPayload("idPInfo", getIdPInfo(authProviderConfiguration, authCredential));
        putPayload("member", getDeviceInfo());

        // Unlike RenewTransferAccountRequest, id and password are sent exactly as given, with no
        // mapping of empty strings to null.
        putPayload("account", new HashMap<String, String>() {{
            put("id", accountId);
            put("password", accountPassword);
        }});
    }
}
