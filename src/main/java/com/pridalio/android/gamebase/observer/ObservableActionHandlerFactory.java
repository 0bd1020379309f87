/*
 * Picks a handler for an ObserverData by its type string. "network", "heartbeat" and "launching"
 * get dedicated handlers. Any other type gets an inline handler that only logs and answers at
 * once, so a caller always receives a handler and a result.
 */
package com.pridalio.android.gamebase.observer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingObservableActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory {

    public ObservableActionHandler createHandler(@NonNull final ObserverData data) {
        final String type = data.type;

        // Matching ignores case, so "Heartbeat" selects the heartbeat handler. data.type must be
        // non-null, because equalsIgnoreCase is called on it.
        if (data.type.equalsIgnoreCase("network")) {
            return new NetworkObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase("heartbeat")) {
            return new HeartbeatObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase("launching")) {
            return new LaunchingObservableActionHandler(data);
        } else {
            // Fallback for unknown types: it logs a warning and passes the base message to the
            // callback straight away. A null callback is tolerated.
            return new ObservableActionHandler(data) {

                @Override
                public void handle(ResultCallback callback) {
                    Logger.w("ObservableActionHandlerFactory", "The ObservableActionType(" + type + ") is not defined internally. Therefore, there is nothing to do.");

                    if (null != callback) {
                        callback.onResult(buildMessage());
                    }
                }
            };
        }
    }

    public ObservableActionHandlerFactory() {
    }
}
