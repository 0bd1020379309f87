package com.pridalio.android.gamebase.base.websocket;

/**
 * The state of the gateway socket that a request went over, handed to each response callback.
 */
public final class LaunchingResult {
    private final String name;
    private final boolean connected;

    public LaunchingResult(String name, boolean connected) {
        this.name = name;
        this.connected = connected;
    }

    /** The socket's URL. */
    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }
}
