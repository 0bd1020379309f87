/*
 * Turns network observer data into a message without filtering or changing it, in the same way as
 * the launching handler.
 */
package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Passes "network" data on to the observers as it is.
 */
public final class NetworkObservableActionHandler extends ObservableActionHandler {

    public NetworkObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void handle(ResultCallback callback) {
        // With a null callback nothing is built or sent.
        if (null != callback) {
            callback.onResult(buildMessage());
        }
    }
}
