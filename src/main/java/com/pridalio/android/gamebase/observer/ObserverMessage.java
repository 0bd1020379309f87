package com.pridalio.android.gamebase.observer;

import java.util.Map;

/**
 * What observers are told: the type ("network", "launching", "heartbeat") and
 * {code, message, data?}.
 */
public final class ObserverMessage {
    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
