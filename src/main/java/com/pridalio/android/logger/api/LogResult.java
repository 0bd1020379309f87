package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 요청 API의 결과 데이터
 */
@SuppressWarnings("unused")
public class LogResult {

	private static final String KEY_HEADER = "header";
	private static final String KEY_IS_SUCCESSFUL = "isSuccessful";
	private static final String KEY_RESULT_CODE = "resultCode";
	private static final String KEY_RESULT_MESSAGE = "resultMessage";
	private static final String KEY_BODY = "body";
	private static final String KEY_DATA = "data";
	private static final String KEY_RESULT_LIST = "resultList";

	private final JSONObject json;

	private final boolean successful;
	private final int resultCode;
	private final String resultMessage;

	@Nullable
	private List<LogResultItem> items;

	/**
	 * The body must hold a "header" object with isSuccessful, resultCode and resultMessage. Any
	 * missing or mistyped field throws JSONException.
	 */
	LogResult(@Nullable String body) throws JSONException {
		json = new JSONObject(body);
		JSONObject header = json.getJSONObject(KEY_HEADER);
		successful = header.getBoolean(KEY_IS_SUCCESSFUL);
		resultCode = header.getInt(KEY_RESULT_CODE);
		resultMessage = header.getString(KEY_RESULT_MESSAGE);

		// Items are parsed only on success. When the header reports failure, getResultList()
		// returns null.
		if (successful) {
			items = parseItems(json);
		}
	}

	/**
	 * 반환 결과를 파싱하여 반환한다.
	 *
	 * @param json 로그 서버의 응답 데이터
	 * @return 파싱된 결과 목록
	 * @throws JSONException JSON 형식 문제
	 */
	@NonNull
	private static List<LogResultItem> parseItems(@NonNull JSONObject json) throws JSONException {
		// Expects body.data.resultList. Each entry needs resultCode and resultMessage, and its
		// whole object is also kept as extras. An empty array gives an empty list.
		JSONArray jsonArray = json
				.getJSONObject(KEY_BODY)
				.getJSONObject(KEY_DATA)
				.getJSONArray(KEY_RESULT_LIST);

		final List<LogResultItem> items = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			items.add(new LogResultItem(
					jsonObject.getInt(KEY_RESULT_CODE),
					jsonObject.getString(KEY_RESULT_MESSAGE),
					new Json(jsonObject).toMap()));
		}
		return items;
	}

	@Override
	public String toString() {
		try {
			return json.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Compact output if indenting fails.
		return json.toString();
	}

	/**
	 * 요청 결과 가부를 확인한다.
	 *
	 * @return 요청 성공 시 {@code true} 값, 오류 발생 시 {@code false} 값
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * 결과 코드를 반환한다.
	 *
	 * @return 결과 코드
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 결과 메시지를 반환한다.
	 *
	 * @return 결과 메시지
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * 로그 수집 별 결과 목록을 반환한다.
	 *
	 * @return 결과 목록
	 */
	@Nullable
	public List<LogResultItem> getResultList() {
		return items;
	}

}
