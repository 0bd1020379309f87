/*
 * Checks that a NetworkReceiver registered through NetworkManager hears a connectivity broadcast,
 * and that NetworkManager.isConnected follows the ConnectivityManager's active network.
 */
package com.pridalio.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Test
    @SuppressWarnings("deprecation")
    public void receiverIsToldOfConnectivityChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<Boolean> states = new ArrayList<>();
        // Records one flag per call and treats a null NetworkInfo as disconnected.
        NetworkManager.registerReceiver(context, new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo networkInfo) {
                states.add(networkInfo != null && networkInfo.isConnected());
            }
        });
        // Robolectric starts with a connected active network, so this holds before any change.
        assertTrue(NetworkManager.isConnected(context));

        // Replaces the active network with a Wi-Fi one in the DISCONNECTED state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // receiver has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkManager.isConnected(context));
        // Exactly one entry: registering caused no call, and the single broadcast caused one
        // reporting false.
        assertEquals(java.util.Collections.singletonList(false), states);
    }
}
