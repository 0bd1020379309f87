/*
 * Singleton that links a NetworkManager's connectivity changes to the observer manager. initialize
 * must run first: it creates the NetworkManager from a context and registers the change listener.
 * Until then the query methods log an error and return false, -1 or null. Each network-type change
 * is logged as a connect or a disconnect and then published as ObserverData of type "network" with
 * the type code and a name.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

final class GamebaseNetworkManager {

    public static GamebaseNetworkManager getInstance() {
        return NetworkManagerHolder.instance;
    }

    private static class NetworkManagerHolder {
        private static final GamebaseNetworkManager instance = new GamebaseNetworkManager();
    }

    private GamebaseNetworkManager() {
    }

    private NetworkManager networkManager;

    /**
     * Passes each type change from NetworkManager on to onNetworkStatusChanged.
     */
    NetworkManager.NetworkChangeListener networkListener = new NetworkManager.NetworkChangeListener() {

        @Override
        public void onNetworkTypeChanged(int networkType) {
            onNetworkStatusChanged(networkType);
        }
    };

    /**
     * Connected or disconnected is read from isConnected when the change arrives, not worked out
     * from networkType.
     */
    private void onNetworkStatusChanged(int networkType) {

        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + networkType + ")");

        if (isConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        ObserverData data = new ObserverData.Builder("network")
                .setCode(networkType)
                .setMessage(getNetworkTypeName(networkType))
                .build();
        GamebaseObserverManager.getInstance().publishData(data);
    }

    /**
     * Maps -1 to "undefined", 0 to "mobile", 1 to "wifi", 2 to "any", and any other value to
     * "undefined". For example, 1 gives "wifi" and 7 gives "undefined". getNetworkName uses
     * NetworkManager's own naming instead.
     */
    private String getNetworkTypeName(int networkType) {
        String networkName;
        switch (networkType) {
            case -1:
                networkName = "undefined";
                break;

            case 0:
                networkName = "mobile";
                break;

            case 1:
                networkName = "wifi";
                break;

            case 2:
                networkName = "any";
                break;

            default:
                networkName = "undefined";
                break;
        }
        return networkName;
    }

    /**
     * Must run before the other methods. Calling it again replaces the NetworkManager.
     */
    public void initialize(Context context) {
        networkManager = new NetworkManager(context);
        networkManager.setListener(networkListener);
    }

    public boolean isConnected() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isConnected();
    }

    public int getNetworkType() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            // -1 here is the same code that getNetworkTypeName reports as "undefined".
            return -1;
        }

        return networkManager.getNetworkType();
    }

    @Nullable
    public String getNetworkName() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getNetworkTypeName();
    }
}
