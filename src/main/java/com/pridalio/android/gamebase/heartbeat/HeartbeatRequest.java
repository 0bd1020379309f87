/*
 * Builds the "heartbeat" request of the "presence" API for a user, filling its body from app and
 * device values read from the GamebaseSystemInfo singleton.
 */
package com.pridalio.android.gamebase.heartbeat;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.response.ServerRequest;

public final class HeartbeatRequest extends ServerRequest {

    public HeartbeatRequest(@NonNull String userId, @NonNull String internalToken, @NonNull String idPCode) {
        // Java requires the super call first, so the argument checks below run only after the base
        // request has already been built with internalToken.
        super("presence", "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(),
                internalToken, 10);

        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        Preconditions.checkRequired(userId, "userId");
        // internalToken is checked under the name "accessToken".
        Preconditions.checkRequired(internalToken, "accessToken");

        // The app id goes into the socket header here and into the request body as "appId".
        setSocketHeaderValue("appId", appId);

        // api=heartbeat
        putRequestData("appId", appId);
        putRequestData("userId", userId);
        putRequestData("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putRequestData("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putRequestData("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putRequestData("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putRequestData("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putRequestData("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        // idPCode is added as given and is never passed to Preconditions.checkRequired.
        putRequestData("idPCode", idPCode);
    }
}
