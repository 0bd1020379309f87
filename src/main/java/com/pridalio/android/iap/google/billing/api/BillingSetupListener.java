/*
 * Billing connection callbacks: setup's response code, then any later loss of the service.
 */
package com.pridalio.android.iap.google.billing.api;

public interface BillingSetupListener {

    void onSetupFinished(int responseCode);

    void onServiceDisconnected();
}
