/*
 * Settings taken from the remote settings API, with a fallback chain when the fetch fails. update
 * calls fetchSettings on the caller's thread, which first checks through
 * Validate.runningOnWorkerThread that this is a worker thread. On success, update stores the
 * fetched values under the project id with PreferenceSettings.save. On failure, it copies the last
 * saved settings, or a new DefaultSettings when nothing was saved or loading threw.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.SettingsApi;
import com.pridalio.android.logger.api.SettingsException;
import com.pridalio.android.logger.api.SettingsResult;
import com.pridalio.android.util.Validate;

import org.json.JSONException;

public class ConsoleSettings extends BaseSettings {
    
    private static final String NAME = "Console";
    
    public ConsoleSettings() {
        super(NAME);
    }
    
    @WorkerThread
    private boolean fetchSettings(@NonNull final ApiVersion apiVersion,
                                  @NonNull final ServiceZone serviceZone,
                                  @NonNull final String projectId) {
        final String callerClassName    = ConsoleSettings.class.getCanonicalName();
        final String message            = callerClassName + "#getSettingsFromConsole()"
                + " method should be called from the worker thread";
        Validate.runningOnWorkerThread(message);
        
        boolean complete = false;
        
        // Fields are assigned one at a time from the response, so a SettingsException or
        // JSONException thrown midway can leave some fields updated and others not. update then
        // overwrites all of them through copyFrom.
        try {
            final SettingsResult response = SettingsApi.getSettings(apiVersion, serviceZone, projectId);
            
            this.apiVersion                 = response.getApiVersion();
            this.enabledNormalLog           = response.isLogEnabled();
            this.enabledSessionLog          = response.isSessionEnabled();
            this.enabledCrashLog            = response.isCrashEnabled();
            SettingsResult.LogLevelFilter logLevelFilter = response.getLogLevelFilter();
            this.enabledLogLevelFilter      = logLevelFilter.isEnabled();
            this.filterLogLevel             = logLevelFilter.getLogLevel();
            SettingsResult.LogTypeFilter  logTypeFilter = response.getLogTypeFilter();
            this.enabledLogTypeFilter       = logTypeFilter.isEnabled();
            this.filterLogTypes             = logTypeFilter.getLogTypes();
            SettingsResult.LogDuplicateFilter  logDuplicateFilter = response.getLogDuplicateFilter();
            this.enabledDuplicateLogFilter  = logDuplicateFilter.isEnabled();
            this.duplicateLogExpireTime     = logDuplicateFilter.getExpiredTime();
            this.enabledNetworkInsights     = response.isNetworkInsightsEnabled();
            this.networkInsightsUrls        = response.getUrls();
            
            // Reached only after every field is assigned; a caught exception leaves complete
            // false, and other exceptions propagate to update's caller.
            complete = true;
        } catch (final SettingsException | JSONException e) {
            e.printStackTrace();
        }
        
        return complete;
    }
    
    @Override
    public void update(@NonNull final Context context,
                       @NonNull final ApiVersion apiVersion,
                       @NonNull final ServiceZone serviceZone,
                       @NonNull final String projectId) {
        if (fetchSettings(apiVersion, serviceZone, projectId)) {
            try {
                // A save failure is only printed; the fetched values stay in this object and are
                // used anyway.
                PreferenceSettings.save(context, projectId, this);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            
        } else {
            LoggerSettings settings = null;
            
            try {
                // load returns null when no JSON is stored for the project, and throws
                // JSONException when the stored text can't be parsed; both end in the
                // DefaultSettings branch below.
                settings = PreferenceSettings.load(context, projectId);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // copyFrom also copies name, so after a fallback this object reports the source's name
            // instead of Console.
            copyFrom((null == settings) ? new DefaultSettings() : settings);
        }
    }
}
