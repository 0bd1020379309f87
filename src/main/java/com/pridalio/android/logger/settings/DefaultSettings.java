/*
 * Holds settings that stay as construction sets them through setDefaults, because update ignores
 * its arguments and fetches nothing; AuditLogger gives these settings to the SDK's internal
 * logger.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

/**
 * The default settings: every log kind on, every filter off.
 */
public class DefaultSettings extends BaseSettings {

    private static final String NAME = "Default";

    public DefaultSettings() {
        super(NAME);
        setDefaults();
    }

    /**
     * Does nothing, so unlike other LoggerSettings this call does no network work and can run on
     * any thread.
     */
    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion,
                       @NonNull ServiceZone serviceZone, @NonNull String projectId) {
    }
}
