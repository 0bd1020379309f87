package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * launching.tcgbClient.forceRemoteSettings: settings the console imposes on the client, such as
 * the log policy (ON, OFF or SDK).
 */
public final class LaunchingForceRemoteSettings extends ValueObject {

    Log log;

    public Log getLog() {
        return log;
    }

    public static final class Log extends ValueObject {
        String policy;
        String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
