// Stand-in for the Ongate SDK (not obtainable), not part of the product: the answer to a purchases query.
package com.nhn.android.ongate;

import java.util.List;

public interface OngatePurchasesCallback {
    void onPurchasesResponse(OngateResult result, List<OngatePurchase> purchases);
}
