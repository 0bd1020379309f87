package com.pridalio.android.gamebase.serverpush;

/**
 * What the game is told of a server push: its type and its data.
 */
public final class ServerPushEventMessage {
    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
