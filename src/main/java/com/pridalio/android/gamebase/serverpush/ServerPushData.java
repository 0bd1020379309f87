/*
 * Holds one server push as an immutable value, built through the nested Builder. Type, stamp,
 * version and data are fixed when the Builder is created. The four flags, the popup map and the
 * raw json are set afterwards by chainable setters, and build() copies all of them into the final
 * fields. A flag that is never set stays false, and the map and json stay null.
 */
package com.pridalio.android.gamebase.serverpush;

import java.util.Map;

/**
 * A push the gateway sent unasked: its type (e.g. kickout), the stamp that tells repeats apart,
 * what the client must do (disconnect, stop heartbeat, show a popup, log out), the popup texts
 * ({defaultLanguage, messages{lang:{title, message}}}) and the data for the game.
 */
public final class ServerPushData {
    public final String type;
    public final String stamp;
    public final String version;
    public final String data;
    public final boolean isDisconnect;
    public final boolean isStopHeartbeat;
    public final boolean isPopup;
    public final boolean isLogout;
    /**
     * Holds the same map reference the builder was given, so later changes made to that map
     * through the caller's reference show here too.
     */
    public final Map<String, Object> popupMap;
    /** The whole message as received. */
    public final String json;

    /**
     * The constructor is private, so build() is the only way to create an instance.
     */
    private ServerPushData(Builder builder) {
        type = builder.type;
        stamp = builder.stamp;
        version = builder.version;
        data = builder.data;
        isDisconnect = builder.disconnect;
        isStopHeartbeat = builder.stopHeartbeat;
        isPopup = builder.popup;
        isLogout = builder.logout;
        popupMap = builder.popupData;
        json = builder.json;
    }

    public static final class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;
        private boolean disconnect;
        private boolean stopHeartbeat;
        private boolean popup;
        private boolean logout;
        private Map<String, Object> popupData;
        private String json;

        public Builder(String type, String stamp, String version, String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * Each setter returns the builder so calls can chain, and a repeated call overwrites the
         * earlier value.
         */
        public Builder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        public Builder setStopHeartbeat(boolean stopHeartbeat) {
            this.stopHeartbeat = stopHeartbeat;
            return this;
        }

        public Builder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        public Builder setLogout(boolean logout) {
            this.logout = logout;
            return this;
        }

        public Builder setPopupData(Map<String, Object> popupData) {
            this.popupData = popupData;
            return this;
        }

        public Builder setJson(String json) {
            this.json = json;
            return this;
        }

        /**
         * Can be called more than once, and each call returns a new object holding the builder's
         * values at that moment.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
