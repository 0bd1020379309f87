/*
 * Reports the device's active network as one of four int codes and tells one listener when that
 * code changes. Static methods query ConnectivityManager through any Context; instance methods do
 * the same with the Context given at construction. Each instance registers itself for connectivity
 * broadcasts in its constructor, and onReceive logs the intent, recomputes the code and notifies
 * only when it differs from the last one seen.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Set;

public class NetworkManager extends BroadcastReceiver {
    /**
     * No active network, or no ConnectivityManager.
     */
    public static final int TYPE_NOT    = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI   = 1;
    /**
     * Any active network that is neither mobile nor Wi-Fi.
     */
    public static final int TYPE_ANY    = 2;

    public interface NetworkChangeListener {
        void onNetworkTypeChanged(int networkType);
    }

    private final Context context;
    private NetworkChangeListener listener;
    /**
     * Boxed so null means nothing seen yet; the first broadcast therefore always notifies.
     */
    private Integer lastNetworkType;

    public NetworkManager(Context context) {
        // Registering here means every instance listens for connectivity broadcasts from
        // construction on.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.context = context;
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int networkType) {
        if (listener != null) {
            listener.onNetworkTypeChanged(networkType);
        }
    }

    /**
     * Verbose dump of the action, component and each extra, written for every broadcast before any
     * filtering.
     */
    private void logIntent(Intent intent) {
        StringBuilder messageBuilder = new StringBuilder()
            .append("=================== Network Receiver Intent Info ===================").append('\n')
            .append("action: ").append(intent.getAction()).append('\n')
            .append("component: ").append(intent.getComponent()).append('\n');

        Bundle extras = intent.getExtras();
        if (extras != null) {
            messageBuilder.append("extras: ").append('\n');
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                messageBuilder.append("- ")
                        .append(key).append(':').append(' ')
                        .append(extras.get(key))
                        .append('\n');
            }
        }

        messageBuilder.append("===================================================================");

        Logger.v("NetworkManager", messageBuilder.toString());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Available only means the network could be used; isConnected requires an established
        // connection.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return TYPE_NOT;
        }
        // Every type other than mobile and wifi counts as TYPE_ANY
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE: return TYPE_MOBILE;
            case ConnectivityManager.TYPE_WIFI: return TYPE_WIFI;
            default: return TYPE_ANY;
        }
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null ? networkInfo.getTypeName() : null;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; every query treats that as no
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable(context);
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    public boolean isConnectedOrConnecting() {
        return isConnectedOrConnecting(context);
    }

    public int getNetworkType() {
        return getNetworkType(context);
    }

    public String getNetworkTypeName() {
        return getNetworkTypeName(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logIntent(intent);

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Uses the Context stored at construction, not the one passed to onReceive.
            int networkType = getNetworkType();
            // Unboxing compares values, so repeated broadcasts for the same type, e.g. Wi-Fi twice
            // (1 then 1), are dropped, while 1 then -1 on disconnect notifies.
            if (lastNetworkType != null && lastNetworkType == networkType) {
                Logger.d("NetworkManager", "It is the same network typeas the last received network type (" + lastNetworkType + ").");
                return;
            }
            // Recorded even when no listener is set, so a listener added later is told only about
            // the next change.
            lastNetworkType = networkType;

            notifyListener(networkType);
        }
    }
}
