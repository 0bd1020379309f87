/*
 * Base for server push handlers. It keeps the received ServerPushData and builds an event message
 * from its type and data, which subclasses deliver through the callback given to handle.
 */
package com.pridalio.android.gamebase.serverpush;

public abstract class ServerPushHandler {

    public interface EventCallback {
        void onEvent(ServerPushEventMessage msg);
    }

    protected ServerPushData serverPushData;

    public ServerPushHandler(ServerPushData serverpushData) {
        this.serverPushData = serverpushData;
    }

    protected ServerPushEventMessage createEventMessage() {
        return new ServerPushEventMessage(
                serverPushData.type,
                serverPushData.data
        );
    }

    public abstract void handle(EventCallback callback);
}
