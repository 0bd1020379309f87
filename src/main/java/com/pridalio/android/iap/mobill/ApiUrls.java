/*
 * Maps a service zone and the acceleration flag to the base URL that every request path is
 * appended to.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

class ApiUrls {

    private static final String ALPHA_URL =
            "https://alpha-billing.example"; // base URL for ALPHA Domain
    private static final String BETA_URL =
            "https://beta-billing.example"; // base URL for BETA Domain
    private static final String PRODUCTION_URL =
            "https://billing.example"; // base URL for PRODUCTION Domain

    private static final String ACCELERATION_URL =
            "https://billing-accel.example"; // base URL for ACCELERATION Domain

    @NonNull
    static URL getUrl(
            @NonNull ServiceZone serviceZone, boolean enableAccelerationDomain
    ) throws MalformedURLException {
        return new URL(getBaseUrl(serviceZone, enableAccelerationDomain));
    }

    @NonNull
    private static String getBaseUrl(@NonNull ServiceZone serviceZone, boolean enableAccelerationDomain) {
        // ALPHA and BETA always get their own host and ignore the flag; any other zone gets the
        // acceleration host when the flag is true and the production host otherwise, so BETA with
        // the flag set still resolves to the beta host.
        return ServiceZone.ALPHA.equals(serviceZone)
                ? ALPHA_URL
                : ServiceZone.BETA.equals(serviceZone)
                ? BETA_URL
                : enableAccelerationDomain
                ? ACCELERATION_URL
                : PRODUCTION_URL;
    }

}
