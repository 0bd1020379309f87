package com.pridalio.android.logger.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * What a logger sends and filters. The duplicate log expire time is in seconds.
 */
public interface LoggerSettings {

    String getName();

    String getApiVersion();

    boolean isEnabledNormalLog();

    boolean isEnabledSessionLog();

    boolean isEnabledCrashLog();

    boolean isEnabledLogLevelFilter();

    LogLevel getFilterLogLevel();

    boolean isEnabledLogTypeFilter();

    List<String> getFilterLogTypes();

    boolean isEnabledDuplicateLogFilter();

    long getDuplicateLogExpireTime();

    boolean isEnabledNetworkInsights();

    List<String> getNetworkInsightsUrls();

    /**
     * Brings the settings up to date (may use the network: call it off the UI thread).
     */
    void update(@NonNull Context context, @NonNull ApiVersion apiVersion,
                @NonNull ServiceZone serviceZone, @NonNull String projectId);
}
