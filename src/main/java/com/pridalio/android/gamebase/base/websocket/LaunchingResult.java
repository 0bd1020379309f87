package com.pridalio.android.gamebase.base.websocket;

/**
 * The gateway socket that a request went over, handed to each response callback.
 */
public final class LaunchingResult {
    private final String name;

    public LaunchingResult(String name) {
        this.name = name;
    }

    /** The socket's URL. */
    public String getName() {
        return name;
    }
}
