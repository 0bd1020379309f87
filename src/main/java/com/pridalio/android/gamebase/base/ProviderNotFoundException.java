package com.pridalio.android.gamebase.base;

/**
 * The provider's adapter is not in the app.
 */
public class ProviderNotFoundException extends ProviderException {
    public ProviderNotFoundException(String message) {
        super(message);
    }

    public ProviderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
