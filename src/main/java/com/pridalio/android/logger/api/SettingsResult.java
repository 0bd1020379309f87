/*
 * Wraps the settings server's JSON response and reads values from it only when a getter is called.
 * The constructor therefore checks just that the body is a JSON object, and a missing or wrongly
 * typed key surfaces later as a JSONException from that getter. Feature switches are read from
 * result.<feature>.enable, filters from result.filter.<filterName>, and network-insights URLs from
 * result.networkinsights.urls. The three nested filter classes share FilterBase, which keeps the
 * filter's JSON object and reads its enable flag.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SettingsResult {

	private static final String KEY_STATUS = "status";
	private static final String KEY_RESULT = "result";
	private static final String KEY_API_VERSION = "api-version";
	private static final String KEY_LOG = "log";
	private static final String KEY_SESSION = "session";
	private static final String KEY_CRASH = "crash";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_FILTER = "filter";
	private static final String KEY_LOG_LEVEL_FILTER = "logLevelFilter";
	private static final String KEY_LOG_TYPE_FILTER = "logTypeFilter";
	private static final String KEY_LOG_DUPLICATE_FILTER = "logDuplicateFilter";
	private static final String KEY_LOG_LEVEL = "logLevel";
	private static final String KEY_LOG_TYPE = "logType";
	private static final String KEY_EXPIRED_TIME = "expiredTime";
	private static final String KEY_NETWORK_INSIGHTS = "networkinsights";
	private static final String KEY_URLS = "urls";

	private final JSONObject json;

	SettingsResult(@Nullable String body) throws JSONException {
		json = new JSONObject(body);
	}

	@NonNull
	private static JSONObject getFilterObject(@NonNull JSONObject json, @NonNull String key)
			throws JSONException {
		// Callers pass the result object, so the path is result.filter.<key>, for example
		// result.filter.logLevelFilter.
		return json.getJSONObject(KEY_FILTER).getJSONObject(key);
	}

	private boolean isFeatureEnabled(@NonNull String key) throws JSONException {
		// For key "log" this reads result.log.enable; getBoolean throws if the feature object or
		// its flag is absent.
		return isEnabled(getResult().getJSONObject(key));
	}

	private static boolean isEnabled(@NonNull JSONObject json) throws JSONException {
		return json.getBoolean(KEY_ENABLE);
	}

	private JSONObject getResult() throws JSONException {
		return json.getJSONObject(KEY_RESULT);
	}

	private JSONObject getNetworkInsights() throws JSONException {
		return getResult().getJSONObject(KEY_NETWORK_INSIGHTS);
	}

	public boolean isSuccessful() throws JSONException {
		// Success means the body's own status field equals 200, separate from the response check
		// done in SettingsApi.
		return getStatus() == 200;
	}

	public int getStatus() throws JSONException {
		return json.getInt(KEY_STATUS);
	}

	@Nullable
	public String getApiVersion() throws JSONException {
		// optString yields an empty string rather than null when api-version is missing, though
		// result itself must exist.
		return getResult().optString(KEY_API_VERSION);
	}

	public boolean isLogEnabled() throws JSONException {
		return isFeatureEnabled(KEY_LOG);
	}

	public boolean isSessionEnabled() throws JSONException {
		return isFeatureEnabled(KEY_SESSION);
	}

	public boolean isCrashEnabled() throws JSONException {
		return isFeatureEnabled(KEY_CRASH);
	}

	public boolean isNetworkInsightsEnabled() throws JSONException {
		return isFeatureEnabled(KEY_NETWORK_INSIGHTS);
	}

	@NonNull
	public LogLevelFilter getLogLevelFilter() throws JSONException {
		return new LogLevelFilter(getFilterObject(getResult(), KEY_LOG_LEVEL_FILTER));
	}

	@NonNull
	public LogTypeFilter getLogTypeFilter() throws JSONException {
		return new LogTypeFilter(getFilterObject(getResult(), KEY_LOG_TYPE_FILTER));
	}

	@NonNull
	public LogDuplicateFilter getLogDuplicateFilter() throws JSONException {
		return new LogDuplicateFilter(getFilterObject(getResult(), KEY_LOG_DUPLICATE_FILTER));
	}

	@NonNull
	public List<String> getUrls() throws JSONException {
		// urls is optional: a missing or non-array value leaves the list empty, and empty entries
		// are skipped, so ["a", "", "b"] gives [a, b].
		JSONArray urls = getNetworkInsights().optJSONArray(KEY_URLS);
		List<String> urlList = new ArrayList<>();
		if (urls != null) {
			for (int index = 0; index < urls.length(); index++) {
				String url = urls.optString(index);
				if (!TextUtils.isEmpty(url)) {
					urlList.add(url);
				}
			}
		}
		return urlList;
	}

	public static class LogDuplicateFilter extends FilterBase {

		LogDuplicateFilter(@NonNull JSONObject json) {
			super(json);
		}

		public long getExpiredTime() throws JSONException {
			// Requires an expiredTime number in the filter object, otherwise a JSONException is
			// thrown.
			return getFilterJson().getLong(KEY_EXPIRED_TIME);
		}
	}

	public static class LogLevelFilter extends FilterBase {

		LogLevelFilter(@NonNull JSONObject json) {
			super(json);
		}

		@NonNull
		public LogLevel getLogLevel() throws JSONException {
			// The logLevel string is handed to LogLevel.toLevel together with LogLevel.DEBUG; a
			// missing logLevel key throws before that.
			return LogLevel.toLevel(getFilterJson().getString(KEY_LOG_LEVEL), LogLevel.DEBUG);
		}

	}

	public static class LogTypeFilter extends FilterBase {

		LogTypeFilter(@NonNull JSONObject json) {
			super(json);
		}

		@NonNull
		public List<String> getLogTypes() throws JSONException {
			// Unlike urls, logType is required and getJSONArray throws if it is absent, while
			// empty entries are still dropped.
			JSONArray logTypes = getFilterJson().getJSONArray(KEY_LOG_TYPE);
			List<String> logTypeList = new ArrayList<>();
			for (int index = 0; index < logTypes.length(); index++) {
				String logType = logTypes.optString(index);
				if (!TextUtils.isEmpty(logType)) {
					logTypeList.add(logType);
				}
			}
			return logTypeList;
		}
	}

	/**
	 * Private base holding one filter's JSON object; isEnabled reads its enable flag through the
	 * same helper the feature switches use.
	 */
	private static class FilterBase {

		private final JSONObject json;

		FilterBase(@NonNull JSONObject json) {
			this.json = json;
		}

		public boolean isEnabled() throws JSONException {
			return SettingsResult.isEnabled(json);
		}

		@NonNull
		JSONObject getFilterJson() {
			return json;
		}
	}
}
