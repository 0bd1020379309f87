/*
 * Server reply to a purchase status change: the body goes to MobillResponse and no fields are
 * added. The constructor can throw JSONException.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;

class ChangePurchaseStatusResponse extends MobillResponse {

    ChangePurchaseStatusResponse(@NonNull String body) throws JSONException {
        super(body);
    }
}
