package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

import java.util.Locale;

/**
 * Picks the handler of a server push by its type: kickouts ("kickout", "appKickout",
 * "transferKickout", ...) end the session first; any other push only reaches the game.
 */
public class ServerPushHandlerFactory {

    public ServerPushHandler create(ServerPushData serverPushData) {
        String type = serverPushData.type == null ? "" : serverPushData.type.toLowerCase(Locale.ROOT);
        if (type.endsWith("kickout")) {
            return new KickoutEventHandler(serverPushData);
        }
        return new ServerPushHandler(serverPushData) {
            @Override
            public void handle(EventCallback callback) {
                callback.onEvent(createEventMessage());
            }
        };
    }
}
