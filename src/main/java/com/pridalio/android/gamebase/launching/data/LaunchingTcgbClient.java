/*
 * Groups the force-remote settings and stability settings under one object, both read through
 * getters. Both fields start null, and the public constructor leaves them unset.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

public final class LaunchingTcgbClient extends ValueObject {

    LaunchingForceRemoteSettings forceRemoteSettings;
    LaunchingStability stability;

    public LaunchingTcgbClient() {
    }

    @Nullable
    public LaunchingForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }

    @NonNull
    public LaunchingStability getStability() { return stability; }
}
