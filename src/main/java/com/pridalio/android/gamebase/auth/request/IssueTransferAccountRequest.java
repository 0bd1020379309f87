/*
 * Builds the issueTransferAccount gateway request; it matches GetTransferAccountRequest except for
 * apiName, sending userId as the only parameter and the access token through the base constructor.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Preconditions;

public final class IssueTransferAccountRequest extends GatewayRequest {

    public IssueTransferAccountRequest(@NonNull String userId, @NonNull String accessToken,
                                       @NonNull String appId, @NonNull String appKey) {
        super("issueTransferAccount", accessToken, appId, appKey);

        Preconditions.checkNotNull(userId, "userId");

        putParameter("userId", (Object) userId);
    }
}
