package com.pridalio.android.gamebase.base;

/**
 * A provider (purchase or push adapter) could not be used.
 */
public class ProviderException extends Exception {
    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
