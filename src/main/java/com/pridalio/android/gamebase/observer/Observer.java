package com.pridalio.android.gamebase.observer;

/**
 * The game's listener for network, launching and heartbeat changes (Gamebase.addObserver).
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
