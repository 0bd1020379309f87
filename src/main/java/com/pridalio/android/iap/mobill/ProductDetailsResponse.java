/*
 * Server reply to a product details query. getResult wraps the body's "result" object in a
 * QueryProductDetailsResult.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;

class ProductDetailsResponse extends MobillResponse {

    ProductDetailsResponse(@NonNull String body) throws JSONException {
        super(body);
    }

    @NonNull
    QueryProductDetailsResult getResult() throws JSONException {
        // Throws JSONException if "result" is missing or not an object.
        return new QueryProductDetailsResult(getJSONObject().getJSONObject("result"));
    }
}
