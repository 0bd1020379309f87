/*
 * Static helpers over the system ConnectivityManager: isConnected answers once, and
 * registerReceiver reports each later change. Both read the active network through
 * getActiveNetworkInfo, which yields null when either the service or an active network is missing,
 * so callers treat null as offline.
 */
package com.pridalio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class NetworkManager {

    private NetworkManager() {
    }

    public static boolean isConnected(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The isConnected check is needed because an active network can exist while it is still
        // connecting.
        return info != null && info.isConnected();
    }

    /**
     * Calls the receiver with the active network each time connectivity changes.
     */
    @SuppressWarnings("deprecation")
    public static void registerReceiver(@NonNull Context context, @NonNull final NetworkReceiver receiver) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the network through the context handed to onReceive, not the one that
                // registered, and passes a null info on unchanged.
                receiver.onReceive(getActiveNetworkInfo(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is reported the same way as having no active network.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
