package com.pridalio.android.iap.mobill;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a reservation to <base>/sdk/v2.0/reserve/<appId>. The JSON body is built once, in the
 * constructor.
 */
class ReserveRequest extends AbstractPostRequest {
    private static final String API_VERSION = "v2.0";

    private static final String USER_CHANNEL = "GF";

    private static final String RESERVE_PATH = "reserve";

    @NonNull
    private final URL reserveUrl;

    @NonNull
    private final String body;

    /**
     * All args constructor.
     *
     * @param baseUrl           The base API gateway URL
     * @param userKey           The key passed to the base request
     * @param appId             The app ID
     * @param reservationParams Parameters for reservation containing developer payload
     * @throws MalformedURLException when {@code baseUrl} is malformed
     * @throws JSONException         thrown when the request body cannot be built
     */
    ReserveRequest(@NonNull URL baseUrl, @NonNull String userKey,
                   @NonNull String appId, @NonNull ReservationParams reservationParams)
            throws MalformedURLException, JSONException {
        super(userKey);

        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath(RESERVE_PATH);

        Uri uri = builder.appendPath(appId).build();

        this.reserveUrl = new URL(uri.toString());
        // The body is built eagerly, so a JSONException surfaces from the constructor rather than
        // from getBody.
        this.body = buildBody(reservationParams);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a parameter the caller left unset drops its key instead of
        // sending null.
        json.putOpt("userChannel", USER_CHANNEL);
        // The body field "userKey" carries the user ID from the params, not the userKey passed to
        // the base request.
        json.putOpt("userKey", params.getUserId());
        json.putOpt("price", params.getPrice());
        json.putOpt("currency", params.getPriceCurrencyCode());
        json.putOpt("productId", params.getProductId());
        json.putOpt("location", params.getCountryCode());
        json.putOpt("developerPayload", params.getDeveloperPayload());

        Map<String, String> extras = params.getExtras();

        // Extras are written after the standard fields with put. An extra named like a standard
        // field (for example "price") replaces it, and an extra with a null value removes that
        // key.
        if (extras != null) {
            for (String key : extras.keySet()) {
                json.put(key, extras.get(key));
            }
        }

        return json.toString();
    }

    @Override
    @Nullable
    public String getBody() {
        return body;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return reserveUrl;
    }
}
