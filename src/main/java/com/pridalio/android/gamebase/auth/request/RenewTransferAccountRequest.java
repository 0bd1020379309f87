/*
 * Builds the renewTransferAccount gateway request: userId as a parameter, then the renewal mode
 * and target as their enum names and an account map in the payload.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.base.Preconditions;

import java.util.HashMap;

public final class RenewTransferAccountRequest extends GatewayRequest {

    public RenewTransferAccountRequest(String userId, String accessToken, RenewalModeType renewalModeType,
                                       RenewalTargetType renewalTargetType, String accountId, String accountPassword,
                                       @NonNull String appId, @NonNull String appKey) {
        super("renewTransferAccount", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", (Object) userId);

        // name() is called directly, so a null mode or target throws NullPointerException here.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());

        HashMap<String, String> account = new HashMap<>();
        // Empty strings become null, so "" and null are sent alike; the id and password keys stay
        // in the map even when their values are null.
        account.put("id", accountId == null || accountId.isEmpty() ? null : accountId);
        account.put("password", accountPassword == null || accountPassword.isEmpty() ? null : accountPassword);
        putPayload("account", account);
    }
}
