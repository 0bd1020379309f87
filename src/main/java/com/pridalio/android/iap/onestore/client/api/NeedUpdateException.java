package com.pridalio.android.iap.onestore.client.api;

/**
 * The ONE store service must be updated or installed before it can answer.
 */
public class NeedUpdateException extends Exception {
    private static final long serialVersionUID = 6204183510428751013L;

    public NeedUpdateException() {
        super("ONE store service needs to be updated.");
    }
}
