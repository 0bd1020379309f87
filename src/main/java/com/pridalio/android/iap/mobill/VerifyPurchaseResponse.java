/*
 * Server reply to a purchase verification. getPurchase builds a MobillPurchase from the body's
 * "result" object.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;

class VerifyPurchaseResponse extends MobillResponse {

    VerifyPurchaseResponse(@NonNull String body) throws JSONException {
        super(body);
    }

    @NonNull
    MobillPurchase getPurchase() throws JSONException {
        // Throws JSONException if "result" is missing or not an object.
        return new MobillPurchase(getJSONObject().getJSONObject("result"));
    }
}
