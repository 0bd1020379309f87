/*
 * Checked exception for a failed settings fetch, carrying a message and, optionally, its cause.
 */
package com.pridalio.android.logger.api;

/**
 * Settings could not be fetched.
 */
public class SettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
