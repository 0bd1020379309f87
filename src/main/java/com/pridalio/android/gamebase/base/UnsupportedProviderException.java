package com.pridalio.android.gamebase.base;

/**
 * The provider's adapter is missing or could not be created.
 */
public class UnsupportedProviderException extends ProviderNotFoundException {
    public UnsupportedProviderException(String message) {
        super(message);
    }

    public UnsupportedProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
