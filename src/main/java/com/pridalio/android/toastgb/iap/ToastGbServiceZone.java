package com.pridalio.android.toastgb.iap;

/**
 * The service zone of the ToastGbIap SDK, given to {@link ToastGbIapConfiguration.Builder#setServiceZone(ToastGbServiceZone)}.
 */
public enum ToastGbServiceZone {
    ALPHA,
    BETA,
    REAL
}
