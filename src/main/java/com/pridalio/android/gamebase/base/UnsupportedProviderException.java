package com.pridalio.android.gamebase.base;

/**
 * No adapter could be made for the provider asked for.
 */
public class UnsupportedProviderException extends ProviderNotFoundException {

    public UnsupportedProviderException(String message) {
        super(message);
    }

    public UnsupportedProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
