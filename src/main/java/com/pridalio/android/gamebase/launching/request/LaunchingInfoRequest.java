/*
 * Request for the full launching information; it passes the same arguments as
 * LaunchingStatusRequest and differs only in the API name it passes up.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Asks the gateway for the launching information.
 */
public final class LaunchingInfoRequest extends LaunchingRequest {

    public LaunchingInfoRequest(@Nullable String userId, long lastCheckedNoticeTime,
                                @NonNull String apiVersion, @NonNull String appId, @Nullable String accessToken) {
        super("getLaunching", userId, lastCheckedNoticeTime, apiVersion, appId, accessToken, 10);
    }
}
