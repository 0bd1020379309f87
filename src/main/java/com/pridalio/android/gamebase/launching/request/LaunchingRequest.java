/*
 * Builds the request for the launching server call. The server address, language, currency,
 * cluster and timeout go to ServerRequest, and the body is filled with app, store, SDK, device,
 * locale, user and notice fields read from the GamebaseSystemInfo singleton.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.response.ServerRequest;

class LaunchingRequest extends ServerRequest {

    LaunchingRequest(
            @NonNull String lastGamebaseServer,
            @Nullable String userId,
            long lastCheckedNoticeTime,
            @NonNull String languageCode,
            @NonNull String currencyCode,
            @Nullable String lastGamebaseCluster,
            int timeoutInMillis) {

        // The super call must come first, and the addBody calls that follow fill the body of the
        // request it set up.
        super("launching", lastGamebaseServer, languageCode, currencyCode, lastGamebaseCluster, timeoutInMillis);

        addBody("appId", GamebaseSystemInfo.getInstance().getAppId());
        addBody("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());

        // userId is added only when it is neither null nor empty, so in those cases the key is
        // left out instead of being sent blank.
        if (TextUtils.isEmpty(userId) == false) {
            addBody("userId", userId);
        }

        addBody("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        addBody("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        addBody("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        addBody("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        addBody("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        addBody("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        addBody("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addBody("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        addBody("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        addBody("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        addBody("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        // Passed through as the long it was given; this constructor does not check its range.
        addBody("lastCheckedNoticeTime", lastCheckedNoticeTime);
    }

}
