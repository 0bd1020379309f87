/*
 * Base for handlers that act on one ObserverData and report back through a ResultCallback carrying
 * an ObserverMessage. Subclasses implement handle and usually pass buildMessage() to the callback.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

public abstract class ObservableActionHandler {

    public interface ResultCallback {
        void onResult(ObserverMessage message);
    }

    protected ObserverData observerData;

    public ObservableActionHandler(ObserverData observerData) {
        this.observerData = observerData;
    }

    /**
     * Builds the message from the stored data. "code" and "message" are always put into the map,
     * and "data" only when extraData is non-null. For example, type "heartbeat", code 7, message
     * "m" and null extraData give type "heartbeat" with {code=7, message="m"}.
     */
    protected ObserverMessage buildMessage() {
        // create extra data
        String type = observerData.type;
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("code", observerData.code);
        extraData.put("message", observerData.message);
        if (null != observerData.extraData) {
            extraData.put("data", observerData.extraData);
        }

        return new ObserverMessage(
            type,
            extraData
        );
    }

    public abstract void handle(ResultCallback callback);
}
