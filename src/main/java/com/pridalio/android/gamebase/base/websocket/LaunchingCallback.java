package com.pridalio.android.gamebase.base.websocket;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of connecting the gateway socket: the error is null once it is open.
 */
public interface LaunchingCallback {
    void onLaunchingResult(LaunchingResult result, @Nullable GamebaseException error);
}
