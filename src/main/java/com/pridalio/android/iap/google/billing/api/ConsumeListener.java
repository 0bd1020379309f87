/*
 * Reports a consume's response code with the consumed purchase's token, which may be null.
 */
package com.pridalio.android.iap.google.billing.api;

import android.support.annotation.Nullable;

public interface ConsumeListener {

    void onConsumeFinished(int responseCode, @Nullable String purchaseToken);
}
