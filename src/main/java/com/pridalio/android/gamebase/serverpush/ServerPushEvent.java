package com.pridalio.android.gamebase.serverpush;

/**
 * The game's listener for server pushes (Gamebase.addServerPushEvent).
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
