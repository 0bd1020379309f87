package com.pridalio.android.network;

import android.net.NetworkInfo;
import android.support.annotation.Nullable;

/**
 * Told of every change of the active network; a null NetworkInfo means no active network.
 */
public abstract class NetworkReceiver {

    public abstract void onReceive(@Nullable NetworkInfo networkInfo);
}
