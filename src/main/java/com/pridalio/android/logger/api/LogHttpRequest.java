package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging 서버 통신을 위한 요청 데이터를 구성한다.
 */
class LogHttpRequest implements HttpRequest {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;

	private final URL url;
	private final String body;

	LogHttpRequest(@NonNull LogRequest request) throws JSONException {
		this.url = request.getUrl();
		// The body is serialized once here. Changes to the request's data after construction are
		// not sent.
		this.body = toJsonString(request.getData());
	}

	/**
	 * Logging 서버 규격에 맞게 필드명에 대해 용어를 변환한다.
	 *
	 * @param src 원본 필드명
	 * @return 변환된 필드명
	 */
	private static String sanitizeName(@NonNull String src) {
		// Only spaces become underscores, e.g. "log type" becomes "log_type". Every other
		// character is kept.
		return src.replace(' ', '_');
	}

	/**
	 * 전달 받은 인스턴스를 JSON 표현식으로 변환한다.
	 *
	 * @param data 변환 대상 객체
     * @return JSON 표현식
     * @throws JSONException JSON 변환 중 예외 발생 시
     */
	private String toJsonString(@NonNull List<Map<String, Object>> data) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> element : data) {
			array.put(toJsonObject(element));
		}
		return array.toString();
	}

	/**
	 * 요청 정보를 JSON 규격에 맞게 생성한다.
	 *
	 * @param data 요청 정보
	 * @return JSON 객체
	 * @throws JSONException JSON 구성 시 예외 발생 시
	 */
	@SuppressWarnings("unchecked")
	private JSONObject toJsonObject(@NonNull Map<String, Object> data) throws JSONException {
		// Each element becomes one flat JSON object. Plain keys are trimmed and then sanitized,
		// e.g. " log type " becomes "log_type". Two keys that end up with the same name overwrite
		// each other, in map iteration order.
		JSONObject jsonObject = new JSONObject();
		List<Map> headers = new ArrayList<>();
		for (String key : data.keySet()) {
			Object value = data.get(key);
			if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
				// '_'로 시작하는 키의 Map 값은 나중에 최상위 필드로 병합한다
				headers.add((Map) value);
			} else {
				jsonObject.put(sanitizeName(key.trim()), value);
			}
		}
		for (Map map : headers) {
			for (Object mapKey : map.keySet()) {
				// Keys of merged maps must be Strings. Any other type fails this cast with
				// ClassCastException.
				String key = sanitizeName(((String) mapKey).trim());
				// A merged key never overwrites a plain key. On a collision it gets a prefix, e.g.
				// "level" becomes "reserved_level". Between merged maps, the later one wins.
				if (jsonObject.has(key)) {
					key = "reserved_" + key;
				}
				jsonObject.put(key, map.get(mapKey));
			}
		}
		return jsonObject;
	}

	@Nullable
	@Override
	public String getBody() {
		return body;
	}

	@Override
	public int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}

	@Nullable
	@Override
	public Map<String, String> getHeaders() {
		final Map<String, String> params = new HashMap<>();
		params.put("Content-Type", "application/json");
		return params;
	}

	@NonNull
	@Override
	public String getMethod() {
		return "POST";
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

	@Override
	public String toString() {
		try {
			// Parses the body back so that the debug output is indented.
			return new JSONObject()
					.putOpt("url", url)
					.putOpt("body", new JSONArray(body))
					.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

}
