/*
 * Wraps the log server's HTTP response: toString renders code, message and the body parsed as a
 * JSON object for debug output, and toLogResult turns the body into a LogResult.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 요청 API의 응답 데이터
 */
public class LogResponse extends DefaultHttpResponse {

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

	LogResult toLogResult() throws JSONException {
		return new LogResult(getBody());
	}

}
