/*
 * Wraps a reservation response, letting the superclass parse the raw string and exposing its
 * result object as a MobillReservation.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 예약을 요청 후 획득되는 응답
 *
 */
public class ReservationResponse extends MobillResponse {

    ReservationResponse(@NonNull String data) throws JSONException {
        super(data);
    }

    @NonNull
    MobillReservation getReservation() throws JSONException {
        // A missing or non-object result throws JSONException.
        JSONObject result = getJSONObject().getJSONObject("result");

        return new MobillReservation(result);
    }
}
