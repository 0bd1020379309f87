/*
 * Stand-in for the AppsFlyer SDK (served only as an AAR), not part of the product: the listener of
 * AppsFlyerLib.startTracking.
 */
package com.appsflyer;

public interface AppsFlyerTrackingRequestListener {
    void onTrackingRequestSuccess();

    void onTrackingRequestFailure(String error);
}
