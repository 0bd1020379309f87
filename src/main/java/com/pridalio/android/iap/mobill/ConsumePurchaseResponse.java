/*
 * Server reply to a purchase consume: parsing is left to MobillResponse, whose constructor can
 * throw JSONException.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;

class ConsumePurchaseResponse extends MobillResponse {

    ConsumePurchaseResponse(@NonNull String body) throws JSONException {
        super(body);
    }
}
