/*
 * Wraps the settings server's HTTP response: toString renders code, message and the body parsed as
 * a JSON object for debug output, and toSettingsResult parses the body into a SettingsResult.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 API 응답 데이터
 */
public class SettingsResponse extends DefaultHttpResponse {

	@Override
	public String toString() {
		try {
			final String body = getBody();
			return new JSONObject()
					.putOpt("code", getCode())
					.putOpt("message", getMessage())
					.putOpt("body", (body != null) ? new JSONObject(getBody()) : null)
					.toString(2);
		} catch (JSONException e) {
			// A body that is not a JSON object ends up here, and the inherited toString is
			// returned instead.
			e.printStackTrace();
		}
		return super.toString();
	}

	SettingsResult toSettingsResult() throws JSONException {
		return new SettingsResult(getBody());
	}

}
