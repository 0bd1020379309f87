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
        this.apiVersion = DEFAULT_API_VERSION;
        this.enabledNormalLog = DEFAULT_ENABLED_NORMAL_LOG;
        this.enabledSessionLog = DEFAULT_ENABLED_SESSION_LOG;
        this.enabledCrashLog = DEFAULT_ENABLED_CRASH_LOG;
        this.enabledLogLevelFilter = DEFAULT_ENABLED_LOG_LEVEL_FILTER;
        this.enabledLogTypeFilter = DEFAULT_ENABLED_LOG_TYPE_FILTER;
        this.enabledDuplicateLogFilter = DEFAULT_ENABLED_DUPLICATE_LOG_FILTER;
        this.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        this.filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        this.duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
        this.enabledNetworkInsights = DEFAULT_ENABLED_NETWORK_INSIGHTS;
        this.networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion,
                       @NonNull ServiceZone serviceZone, @NonNull String projectId) {
    }
}
