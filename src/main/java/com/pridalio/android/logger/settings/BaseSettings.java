/*
 * Holds the logger settings shared by the console, preference and user variants as package-visible
 * fields. Subclasses write these fields directly, and the LoggerSettings getters read them back.
 * The fields are filled in one of three ways: setDefaults puts in the DEFAULT_ constants, copyFrom
 * takes every value from another LoggerSettings, or a subclass assigns the fields itself. toString
 * renders all of them as a multi-line block.
 */
package com.pridalio.android.logger.settings;

import android.support.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import java.util.List;

abstract class BaseSettings implements LoggerSettings {
    
    static final String                         DEFAULT_API_VERSION                     = "0.0.0";
    static final boolean                        DEFAULT_ENABLED_NORMAL_LOG              = true;
    static final boolean                        DEFAULT_ENABLED_SESSION_LOG             = true;
    static final boolean                        DEFAULT_ENABLED_CRASH_LOG               = true;
    static final boolean                        DEFAULT_ENABLED_LOG_LEVEL_FILTER        = false;
    static final boolean                        DEFAULT_ENABLED_LOG_TYPE_FILTER         = false;
    static final boolean                        DEFAULT_ENABLED_DUPLICATE_LOG_FILTER    = false;
    /**
     * The DEFAULT_ values are used by setDefaults, and by PreferenceSettings wherever a JSON key
     * is missing. They are separate from the filter classes' own defaults; e.g. the level here is
     * WARN, while LogLevelFilter's default level is DEBUG.
     */
    static final long                           DEFAULT_DUPLICATE_LOG_EXPIRE_TIME       = 2;
    static final boolean                        DEFAULT_ENABLED_NETWORK_INSIGHTS        = false;
    
    static final LogLevel                       DEFAULT_FILTER_LOG_LEVEL    = LogLevel.WARN;
    /**
     * A null list means no types or URLs are set. PreferenceSettings.save writes no key for a null
     * list, and its constructor then leaves the field null, so null survives a save and load round
     * trip.
     */
    static final List<String>                    DEFAULT_FILTER_LOG_TYPES   = null;
    static final List<String>                    DEFAULT_NETWORK_INSIGHTS_URLS   = null;
    
    /**
     * Fields without an initializer start as false, 0 or null until setDefaults, copyFrom or a
     * subclass assigns them. The constructor alone sets only name.
     */
    String                  apiVersion                  = null;
    boolean                 enabledNormalLog;
    boolean                 enabledSessionLog;
    boolean                 enabledCrashLog;
    boolean                 enabledLogLevelFilter;
    boolean                 enabledLogTypeFilter;
    boolean                 enabledDuplicateLogFilter;
    LogLevel                filterLogLevel;
    List<String>            filterLogTypes;
    long                    duplicateLogExpireTime;
    boolean                 enabledNetworkInsights;
    List<String>            networkInsightsUrls;
    
    /**
     * Not final because copyFrom replaces it with the source's name.
     */
    private String          name;
    
    /**
     * Only name is set here; a subclass that wants the DEFAULT_ values must call setDefaults
     * itself, as UserSettings does.
     */
    BaseSettings(@NonNull final String name) {
        this.name = name;
    }
    
    @Override
    public String getApiVersion() {
        return this.apiVersion;
    }
    
    @Override
    public long getDuplicateLogExpireTime() {
        return this.duplicateLogExpireTime;
    }
    
    @Override
    public LogLevel getFilterLogLevel() {
        return this.filterLogLevel;
    }
    
    @Override
    public List<String> getFilterLogTypes() {
        // Returns the field's list reference, so a caller that changes the list changes these
        // settings too.
        return this.filterLogTypes;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public List<String> getNetworkInsightsUrls() {
        // Same as getFilterLogTypes: the stored URL list reference is returned.
        return this.networkInsightsUrls;
    }
    
    @Override
    public boolean isEnabledCrashLog() {
        return this.enabledCrashLog;
    }
    
    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return this.enabledDuplicateLogFilter;
    }
    
    @Override
    public boolean isEnabledLogLevelFilter() {
        return this.enabledLogLevelFilter;
    }
    
    @Override
    public boolean isEnabledLogTypeFilter() {
        return this.enabledLogTypeFilter;
    }
    
    @Override
    public boolean isEnabledNetworkInsights() {
        return this.enabledNetworkInsights;
    }
    
    @Override
    public boolean isEnabledNormalLog() {
        return this.enabledNormalLog;
    }
    
    @Override
    public boolean isEnabledSessionLog() {
        return this.enabledSessionLog;
    }
    
    /**
     * Null lists and a null apiVersion print as the text null, so unset values stay visible in the
     * output.
     */
    @Override
    public String toString() {
        // LoggerSettings 정보를 Prettyfy 형태로 변환한다.
        return "========================= Logger Settings ========================="
                + "\nName: " + this.name
                + "\n-------------------------------------------------------------------"
                + "\nApiVersion: " + this.apiVersion
                + "\n-------------------------------------------------------------------"
                + "\nEnabled Normal Log: " + this.enabledNormalLog
                + "\nEnabled Session Log: " + this.enabledSessionLog
                + "\nEnabled Crash Log: " + this.enabledCrashLog
                + "\n-------------------------------------------------------------------"
                + "\nEnabled Log Level Filter: " + this.enabledLogLevelFilter
                + "\nFilter Log Level: " + this.filterLogLevel
                + "\n-------------------------------------------------------------------"
                + "\nEnabled Log Type Filter: " + this.enabledLogTypeFilter
                + "\nFilter Log Types: " + this.filterLogTypes
                + "\n-------------------------------------------------------------------"
                + "\nEnabled Duplicate Log Filter: " + this.enabledDuplicateLogFilter
                + "\nDuplicated Log Expired Time: " + this.duplicateLogExpireTime
                + "\n-------------------------------------------------------------------"
                + "\nEnabled Network Insights: " + this.enabledNetworkInsights
                + "\nNetworkInsights Urls: " + this.networkInsightsUrls
                + "\n===================================================================\n";
    }
    
    /**
     * Assigns the DEFAULT_ constants to every field but the name.
     */
    void setDefaults() {
        this.apiVersion = DEFAULT_API_VERSION;
        this.enabledNormalLog = DEFAULT_ENABLED_NORMAL_LOG;
        this.enabledSessionLog = DEFAULT_ENABLED_SESSION_LOG;
        this.enabledCrashLog = DEFAULT_ENABLED_CRASH_LOG;
        this.enabledLogLevelFilter = DEFAULT_ENABLED_LOG_LEVEL_FILTER;
        this.enabledLogTypeFilter = DEFAULT_ENABLED_LOG_TYPE_FILTER;
        this.enabledDuplicateLogFilter = DEFAULT_ENABLED_DUPLICATE_LOG_FILTER;
        this.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        // Both lists become null, not empty lists, matching what PreferenceSettings leaves when
        // the array keys are absent.
        this.filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        this.duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
        this.enabledNetworkInsights = DEFAULT_ENABLED_NETWORK_INSIGHTS;
        this.networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }
    
    /**
     * Takes the values the source's getters return, including name, so this object then reports
     * the source's name. The list fields hold whatever references those getters return, without
     * copying the elements.
     */
    void copyFrom(@NonNull final LoggerSettings src) {
        this.name                       = src.getName();
        this.apiVersion                 = src.getApiVersion();
        this.enabledNormalLog           = src.isEnabledNormalLog();
        this.enabledSessionLog          = src.isEnabledSessionLog();
        this.enabledCrashLog            = src.isEnabledCrashLog();
        this.enabledLogLevelFilter      = src.isEnabledLogLevelFilter();
        this.enabledLogTypeFilter       = src.isEnabledLogTypeFilter();
        this.enabledDuplicateLogFilter  = src.isEnabledDuplicateLogFilter();
        this.filterLogLevel             = src.getFilterLogLevel();
        this.filterLogTypes             = src.getFilterLogTypes();
        this.duplicateLogExpireTime     = src.getDuplicateLogExpireTime();
        this.enabledNetworkInsights     = src.isEnabledNetworkInsights();
        this.networkInsightsUrls        = src.getNetworkInsightsUrls();
    }
}
