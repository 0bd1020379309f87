package com.pridalio.android.gamebase.log;

/**
 * The launching's log policy: ON and OFF force the SDK's debug log; SDK follows the debug mode.
 */
public enum LogPolicy {
    ON,
    OFF,
    SDK
}
