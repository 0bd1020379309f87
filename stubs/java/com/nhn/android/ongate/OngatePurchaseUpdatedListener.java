// Stand-in for the Ongate SDK (not obtainable), not part of the product: the listener of purchase flow results.
package com.nhn.android.ongate;

public interface OngatePurchaseUpdatedListener {
    void onPurchaseUpdated(OngatePurchaseResult result);
}
