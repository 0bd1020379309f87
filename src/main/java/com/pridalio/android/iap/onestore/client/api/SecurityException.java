package com.pridalio.android.iap.onestore.client.api;

/**
 * The ONE store service refused the request of this app.
 */
public class SecurityException extends Exception {
    private static final long serialVersionUID = -3309470431367410882L;

    public SecurityException() {
        super("ONE store service refused an abnormal app request.");
    }
}
