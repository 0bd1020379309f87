package com.pridalio.android.toastgb.iap;

/**
 * The store codes the ToastGbIap SDK serves. The values are read by name through reflection.
 */
public final class ToastGbStoreCode {
    /**
     * Google Play store code.
     */
    public static final String GOOGLE_PLAY = "GG";
    /**
     * ONE store code.
     */
    public static final String ONESTORE = "ONESTORE";
    /**
     * Ongate store code.
     */
    public static final String ONGATE = "ONGATE";

    private ToastGbStoreCode() {
    }
}
