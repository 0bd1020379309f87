/*
 * Wraps the body of a consumable-purchases reply and converts its result array into MobillPurchase
 * objects, one per array element.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class ConsumablePurchasesResponse extends MobillResponse {

    ConsumablePurchasesResponse(@NonNull String body) throws JSONException {
        super(body);
    }

    @NonNull
    List<MobillPurchase> getPurchases() throws JSONException {
        // A missing or non-array result throws JSONException; each call parses afresh into a new
        // list.
        JSONArray array = getJSONObject().getJSONArray("result");
        List<MobillPurchase> purchases = new ArrayList<MobillPurchase>();
        for (int i = 0; i < array.length(); i++) {
            purchases.add(new MobillPurchase(array.getJSONObject(i)));
        }
        return purchases;
    }

}
