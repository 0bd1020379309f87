package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Asks the gateway for the launching status (the server answers with the whole launching information).
 */
public final class LaunchingStatusRequest extends LaunchingRequest {

    public LaunchingStatusRequest(@Nullable String userId, long lastCheckedNoticeTime,
                                  @NonNull String apiVersion, @NonNull String appId, @Nullable String accessToken) {
        super("getLaunchingStatus", userId, lastCheckedNoticeTime, apiVersion, appId, accessToken, 10);
    }
}
