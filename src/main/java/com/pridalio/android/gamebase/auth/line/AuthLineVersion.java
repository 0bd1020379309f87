package com.pridalio.android.gamebase.auth.line;

/**
 * Line authentication provider adapter version.
 */
public class AuthLineVersion {
    /**
     * Logged at initialization so that the adapter version appears in the debug log.
     */
    public static final String VERSION = "2.6.2";   // Line authentication provider adapter version
}
