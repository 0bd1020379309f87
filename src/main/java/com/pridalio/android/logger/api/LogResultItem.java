/*
 * Holds the outcome of one submitted log entry: a code, an optional message and an optional map of
 * extra fields. LogResult fills extras with the whole resultList entry, so extras also contains
 * resultCode and resultMessage. Only code 0 counts as success, and the codes 1, 2 and 9 match the
 * ones LoggingClient gives LoggingException.
 */
package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 개별 로그 등록의 결과
 */
public class LogResultItem {

	/** 성공 */
	public static final int CODE_SUCCESS = 0;
	/** IO 에러 */
	public static final int CODE_IO_ERROR = 1;
	/** 응답 에러 */
	public static final int CODE_RESPONSE_ERROR = 2;
	/** JSON 에러 */
	public static final int CODE_JSON_ERROR = 9;

	private final int code;
	private final String message;
	private final Map<String, Object> extras;

	LogResultItem(int code, @Nullable String message) {
		this(code, message, null);
	}

	LogResultItem(
			int code,
			@Nullable String message,
			@Nullable Map<String, Object> extras) {
		this.code = code;
		this.message = message;
		this.extras = extras;
	}

	@Override
	public String toString() {
		try {
			return new JSONObject()
					.put("code", code)
					.putOpt("message", message)
					.putOpt("extras", (extras != null) ? new JSONObject(extras) : null)
					.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	/**
	 * Returns null when there are no extras or when the value is not a String, so a numeric value
	 * such as 5 yields null.
	 */
	public String getExtraString(@NonNull String key) {
		if (extras == null) {
			return null;
		}

		Object value = extras.get(key);
		return (value instanceof String) ? (String) value : null;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}

}
