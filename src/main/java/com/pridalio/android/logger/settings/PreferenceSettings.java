/*
 * Persists logger settings as one JSON string per project id in a private SharedPreferences file,
 * and rebuilds them from that string. save reads any LoggerSettings through its getters, builds a
 * JSONObject with the fixed keys below and stores its text. load reads the string back and parses
 * it into a new instance, whose constructor falls back to the DEFAULT_ constants for absent keys.
 * update does nothing, so an instance only ever holds what was loaded.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PreferenceSettings extends BaseSettings {
    
    private static final String NAME                            = "Preferences";
    /**
     * One file holds the entries for every project; the key inside it is the project id passed to
     * save and load.
     */
    private static final String PREFERENCES_FILE                = "com.pridalio.logger.LoggerSettings.Preferences";
    
    // JSON Keys
    private static final String KEY_API_VERSION                 = "apiVersion";
    private static final String KEY_ENABLED_NORMAL_LOG          = "enabledNormalLog";
    private static final String KEY_ENABLED_SESSION_LOG         = "enabledSessionLog";
    private static final String KEY_ENABLED_CRASH_LOG           = "enabledCrashLog";
    private static final String KEY_ENABLED_LOG_LEVEL_FILTER    = "enabledLogLevelFilter";
    private static final String KEY_ENABLED_LOG_TYPE_FILTER     = "enabledLogTypeFilter";
    private static final String KEY_ENABLED_DUPLICATE_LOG_FILTER = "enabledDuplicateLogFilter";
    private static final String KEY_FILTER_LOG_LEVEL            = "filterLogLevel";
    private static final String KEY_FILTER_LOG_TYPES            = "filterLogTypes";
    private static final String KEY_DUPLICATE_LOG_EXPIRE_TIME   = "duplicateLogExpireTime";
    private static final String KEY_ENABLED_NETWORK_INSIGHTS    = "enabledNetworkInsights";
    private static final String KEY_NETWORK_INSIGHTS_URLS       = "networkInsightsUrls";
    
    /**
     * The JSONObject constructor throws JSONException when the stored text is not a JSON object,
     * and load passes that exception on to its caller.
     */
    private PreferenceSettings(@NonNull final String json) throws JSONException {
        this(new JSONObject(json));
    }
    
    private PreferenceSettings(@NonNull final JSONObject json) {
        super(NAME);
        
        // Each opt call returns the given default when the key is missing, so JSON lacking some
        // keys still produces a complete object.
        this.apiVersion                 = json.optString(KEY_API_VERSION, DEFAULT_API_VERSION);
        this.enabledNormalLog           = json.optBoolean(KEY_ENABLED_NORMAL_LOG, DEFAULT_ENABLED_NORMAL_LOG);
        this.enabledSessionLog          = json.optBoolean(KEY_ENABLED_SESSION_LOG, DEFAULT_ENABLED_SESSION_LOG);
        this.enabledCrashLog            = json.optBoolean(KEY_ENABLED_CRASH_LOG, DEFAULT_ENABLED_CRASH_LOG);
        this.enabledLogLevelFilter      = json.optBoolean(KEY_ENABLED_LOG_LEVEL_FILTER, DEFAULT_ENABLED_LOG_LEVEL_FILTER);
        this.enabledLogTypeFilter       = json.optBoolean(KEY_ENABLED_LOG_TYPE_FILTER, DEFAULT_ENABLED_LOG_TYPE_FILTER);
        this.enabledDuplicateLogFilter  = json.optBoolean(KEY_ENABLED_DUPLICATE_LOG_FILTER, DEFAULT_ENABLED_DUPLICATE_LOG_FILTER);
        // save puts the LogLevel object itself under this key; here it is read back as a string
        // and handed to LogLevel.toLevel with WARN as the second argument.
        this.filterLogLevel             = LogLevel.toLevel(json.optString(KEY_FILTER_LOG_LEVEL, DEFAULT_FILTER_LOG_LEVEL.name()), DEFAULT_FILTER_LOG_LEVEL);
        this.duplicateLogExpireTime     = json.optLong(KEY_DUPLICATE_LOG_EXPIRE_TIME, DEFAULT_DUPLICATE_LOG_EXPIRE_TIME);
        // When the array is absent, filterLogTypes keeps its Java default of null, which matches
        // DEFAULT_FILTER_LOG_TYPES.
        JSONArray filterLogTypes        = json.optJSONArray(KEY_FILTER_LOG_TYPES);
        
        if (null != filterLogTypes) {
            final List<String>  unmodifiableTypes = new ArrayList<>();
            
            for (int loop = 0; loop < filterLogTypes.length(); loop++) {
                // Every index is added through optString, so the list has exactly as many elements
                // as the array.
                unmodifiableTypes.add(filterLogTypes.optString(loop));
            }
            
            this.filterLogTypes = unmodifiableTypes;
        }
        
        this.enabledNetworkInsights     = json.optBoolean(KEY_ENABLED_NETWORK_INSIGHTS, DEFAULT_ENABLED_NETWORK_INSIGHTS);
        JSONArray networkInsightsUrls   = json.optJSONArray(KEY_NETWORK_INSIGHTS_URLS);
        
        if (null != networkInsightsUrls) {
            final List<String>  unmodifiableUrls    = new ArrayList<>();
            
            for (int loop = 0; loop < networkInsightsUrls.length(); loop++) {
                try {
                    // An element that getString throws on is printed and skipped, so the URL list
                    // can end up shorter than the stored array.
                    unmodifiableUrls.add(networkInsightsUrls.getString(loop));
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            this.networkInsightsUrls = unmodifiableUrls;
        }
    }
    
    /**
     * MODE_PRIVATE limits the file to the calling app.
     */
    private static SharedPreferences getPreferences(@NonNull final Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
    
    static @Nullable LoggerSettings load(@NonNull final Context context,
                                              @NonNull final String projectId) throws JSONException {
        
        final String json = loadJson(context, projectId);
        // TextUtils.isEmpty covers both a missing key (loadJson returns null) and an empty string;
        // either case returns null, so callers treat it as nothing saved.
        return TextUtils.isEmpty(json) ? null : new PreferenceSettings(json);
    }
    
    /**
     * putOpt skips null values, so a null apiVersion or filter level writes no key, and a later
     * load substitutes the default for it.
     */
    static void save(@NonNull final Context context,
                     @NonNull final String projectId,
                     @NonNull final LoggerSettings settings) throws JSONException {
        
        final JSONObject json = new JSONObject();
        json.putOpt(KEY_API_VERSION,                settings.getApiVersion());
        json.putOpt(KEY_ENABLED_NORMAL_LOG,         settings.isEnabledNormalLog());
        json.putOpt(KEY_ENABLED_SESSION_LOG,        settings.isEnabledSessionLog());
        json.putOpt(KEY_ENABLED_CRASH_LOG,          settings.isEnabledCrashLog());
        json.putOpt(KEY_ENABLED_LOG_LEVEL_FILTER,   settings.isEnabledLogLevelFilter());
        json.putOpt(KEY_ENABLED_LOG_TYPE_FILTER,    settings.isEnabledLogTypeFilter());
        json.putOpt(KEY_ENABLED_DUPLICATE_LOG_FILTER,   settings.isEnabledDuplicateLogFilter());
        json.putOpt(KEY_FILTER_LOG_LEVEL,           settings.getFilterLogLevel());
        json.putOpt(KEY_DUPLICATE_LOG_EXPIRE_TIME,  settings.getDuplicateLogExpireTime());
        
        // A null list writes no key at all, while an empty list writes an empty array, which load
        // turns back into an empty list.
        List<String> filterLogTypes = settings.getFilterLogTypes();
        if (null != filterLogTypes) {
            final JSONArray types   = new JSONArray();
            for (String type : filterLogTypes) {
                types.put(type);
            }
            json.putOpt(KEY_FILTER_LOG_TYPES, types);
        }
        
        json.putOpt(KEY_ENABLED_NETWORK_INSIGHTS, settings.isEnabledNetworkInsights());
        
        List<String> networkInsightsUrls = settings.getNetworkInsightsUrls();
        if (null != networkInsightsUrls) {
            final JSONArray urls    = new JSONArray();
            for (String url : networkInsightsUrls) {
                urls.put(url);
            }
            json.putOpt(KEY_NETWORK_INSIGHTS_URLS, urls);
        }
    
        // The whole JSON text replaces whatever was stored under this project id.
        saveJson(context, projectId, json.toString());
    }
    
    private static void saveJson(@NonNull final Context context,
                                 @NonNull final String key,
                                 @NonNull final String json) {
        
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, json);
        
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load in the same process sees the new JSON.
        editor.apply();
    }
    
    private static String loadJson(@NonNull final Context context, @NonNull final String key) {
        return getPreferences(context).getString(key, null);
    }
    
    /**
     * Loaded values are never refreshed here; ConsoleSettings uses the static save and load
     * instead.
     */
    @Override
    public void update(@NonNull final Context context,
                       @NonNull final ApiVersion apiVersion,
                       @NonNull final ServiceZone serviceZone,
                       @NonNull final String projectId) {
        // Do nothing
    }
}
