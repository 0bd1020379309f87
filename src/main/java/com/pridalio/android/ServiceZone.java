package com.pridalio.android;

import android.support.annotation.Nullable;

/**
 * The service zone of the TOAST servers. ALPHA and BETA reach the test servers, REAL the
 * production ones.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * Returns the zone of the given name (matched exactly), or the default zone.
     *
     * @param name         zone name
     * @param defaultValue zone returned when no zone has the name
     * @return {@link ServiceZone}
     */
    public static ServiceZone toServiceZone(@Nullable String name, ServiceZone defaultValue) {
        for (ServiceZone zone : values()) {
            if (zone.name().equals(name)) {
                return zone;
            }
        }
        return defaultValue;
    }
}
