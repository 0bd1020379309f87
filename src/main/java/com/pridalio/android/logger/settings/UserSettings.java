package com.pridalio.android.logger.settings;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * Settings supplied by the app itself. Created only through Builder, starting from the
 * BaseSettings defaults.
 */
public class UserSettings extends BaseSettings {
    
    private static final String NAME = "User";
    
    private UserSettings() {
        super(NAME);
        setDefaults();
    }
    
    public static Builder newBuilder() {
        return new Builder();
    }
    
    /**
     * User settings are fixed. update() never replaces them with server or saved values.
     */
    @Override
    public void update(@NonNull final Context context,
                       @NonNull final ApiVersion apiVersion,
                       @NonNull final ServiceZone serviceZone,
                       @NonNull final String projectId) {
        //  Do nothing
    }
    
    public static class Builder {

        /**
         * One instance per builder. build() returns this same object, so setters called after
         * build() still change it.
         */
        private UserSettings settings = new UserSettings();

        /**
         * Creates the {@link UserSettings} with a custom Settings.
         *
         * @return the UserSettings
         */
        @NonNull
        public UserSettings build() {
            // A null level given to setFilterLogLevel falls back to WARN here.
            if (null == settings.filterLogLevel) {
                settings.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
            }
            // IntRange is only a lint check, so smaller values are raised here. Example: 1, 0 or a
            // negative value all become 2.
            if (DEFAULT_DUPLICATE_LOG_EXPIRE_TIME > settings.duplicateLogExpireTime) {
                settings.duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
            }
            return settings;
        }

        /**
         * Set the duplicate log expire time.
         *
         * @param duplicateLogExpireTime a duplicate log expire time
         * @return Builder
         */
        @NonNull
        public Builder setDuplicateLogExpireTime(@IntRange(from = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME) long duplicateLogExpireTime) {
            settings.duplicateLogExpireTime = duplicateLogExpireTime;
            return this;
        }

        /**
         * Set to save crash log.
         *
         * @param enabledCrashLog if enabled, save crash log
         * @return Builder
         */
        @NonNull
        public Builder setEnabledCrashLog(boolean enabledCrashLog) {
            settings.enabledCrashLog = enabledCrashLog;
            return this;
        }

        /**
         * Set to enable duplicate log filter.
         *
         * @param enabledDuplicateLogFilter if enabled, use duplicate log filter
         * @return Builder
         */
        @NonNull
        public Builder setEnabledDuplicateLogFilter(boolean enabledDuplicateLogFilter) {
            settings.enabledDuplicateLogFilter = enabledDuplicateLogFilter;
            return this;
        }

        /**
         * Set to enable log level filter.
         *
         * @param enabledLogLevelFilter if enabled, use log level filter.
         *                              Then log whose Level is higher than filterLogLevel is able to be saved.
         * @return Builder
         */
        @NonNull
        public Builder setEnabledLogLevelFilter(boolean enabledLogLevelFilter) {
            settings.enabledLogLevelFilter = enabledLogLevelFilter;
            return this;
        }

        /**
         * Set to enable log type filter.
         *
         * @param enabledLogTypeFilter if enabled, use log type filter
         * @return Builder
         */
        @NonNull
        public Builder setEnabledLogTypeFilter(boolean enabledLogTypeFilter) {
            settings.enabledLogTypeFilter = enabledLogTypeFilter;
            return this;
        }

        /**
         * Set to enable network insights.
         *
         * @param enabledNetworkInsights if enabled, use network insights
         * @return Builder
         */
        @NonNull
        public Builder setEnabledNetworkInsights(boolean enabledNetworkInsights) {
            settings.enabledNetworkInsights = enabledNetworkInsights;
            return this;
        }

        /**
         * Set to save normal log.
         *
         * @param enabledNormalLog if enabled, save normal log
         * @return Builder
         */
        @NonNull
        public Builder setEnabledNormalLog(boolean enabledNormalLog) {
            settings.enabledNormalLog = enabledNormalLog;
            return this;
        }

        /**
         * Set to save session log.
         *
         * @param enabledSessionLog if enabled, save session log
         * @return Builder
         */
        @NonNull
        public Builder setEnabledSessionLog(boolean enabledSessionLog) {
            settings.enabledSessionLog = enabledSessionLog;
            return this;
        }

        /**
         * Set filter log level.
         *
         * @param filterLogLevel a filter log level
         * @return Builder
         */
        @NonNull
        public Builder setFilterLogLevel(LogLevel filterLogLevel) {
            // Null is accepted here and replaced in build().
            settings.filterLogLevel = filterLogLevel;
            return this;
        }

        /**
         * Set filter log types.
         *
         * @param filterLogTypes a filter log types
         * @return Builder
         */
        @NonNull
        public Builder setFilterLogTypes(List<String> filterLogTypes) {
            // The list is kept as given, not copied. Null means no types are blocked.
            settings.filterLogTypes = filterLogTypes;
            return this;
        }

        /**
         *  Set network insights urls.
         *
         * @param networkInsightsUrls a NetworkInsights urls
         * @return Builder
         */
        @NonNull
        public Builder setNetworkInsightsUrls(@Nullable List<String> networkInsightsUrls) {
            // Null is allowed and is kept as null.
            settings.networkInsightsUrls = networkInsightsUrls;
            return this;
        }
    }
}
