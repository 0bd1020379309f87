/*
 * Abstract base for launching-info listeners: subclasses must handle every launching-info update,
 * and init is an empty hook they may override.
 */
package com.pridalio.android.gamebase.internal;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

public abstract class BaseLaunchingInfoListener implements LaunchingInfoListener {
    @Override abstract public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);

    public void init() { };
}
