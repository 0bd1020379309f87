/*
 * Contract for holding the game's Observers and passing them published data or ready-built
 * messages.
 */
package com.pridalio.android.gamebase.observer;

public interface ObserverManager {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void clearObservers();

    void publishData(ObserverData data);

    void dispatchMessage(ObserverMessage message);
}
