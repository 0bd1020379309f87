/*
 * Turns launching observer data into a message without filtering or changing it, and hands that
 * message to the given callback.
 */
package com.pridalio.android.gamebase.observer.launching;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Passes "launching" data on to the observers as it is.
 */
public final class LaunchingObservableActionHandler extends ObservableActionHandler {

    public LaunchingObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void handle(ResultCallback callback) {
        // A null callback makes this a no-op; the message is not even built.
        if (null != callback) {
            callback.onResult(buildMessage());
        }
    }
}
