/*
 * Describes one settings fetch for HttpClient: a GET to the given URL with no body and no headers,
 * using 5000 for both the connect and read timeouts. SettingsApi builds one of these for each
 * getSettings call.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 서버 API 요청 데이터
 */
class SettingsHttpRequest implements HttpRequest {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;

	private final URL url;

	SettingsHttpRequest(@NonNull URL url) {
		this.url = url;
	}

	@Nullable
	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}

	@Nullable
	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	@NonNull
	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public int getReadTimeout() {
		return READ_TIMEOUT;
	}

	@NonNull
	@Override
	public URL getUrl() {
		return url;
	}

	/**
	 * Renders only the URL, as indented JSON, for the debug log; on a JSONException the inherited
	 * toString is returned.
	 */
	@Override
	public String toString() {
		try {
			return new JSONObject()
					.putOpt("url", url)
					.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}
}
