package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송하고자 하는 로그를 패킷 형태로 구성한다.
 */
@SuppressWarnings("unused")
public class LogRequest {

	private final URL url;
	private final List<Map<String, Object>> data;

	private LogRequest(
			@NonNull URL url,
			@NonNull List<Map<String, Object>> data) {
		this.url = url;
		this.data = data;
	}

	/**
	 * 로그 요청 API를 요청하기 위한 {@link LogRequest} 인스턴스를 생성하기 위한 빌더를 반환한다.
	 *
	 * @param version API 버전
	 * @param zone 서비스 Zone
	 * @return 빌더
	 */
	public static LogRequest.Builder builder(@NonNull ApiVersion version, @NonNull ServiceZone zone)
			throws MalformedURLException {
		// The URL is derived from version and zone by LogUrls.
		return new LogRequest.Builder(LogUrls.getLogUrl(version, zone));
	}

	/**
	 * 로그 요청 API를 요청하기 위한 {@link LogRequest} 인스턴스를 생성하기 위한 빌더를 반환한다.
	 *
	 * @param url URL
	 * @return 빌더
	 */
	public static LogRequest.Builder builder(@NonNull String url) throws MalformedURLException {
		return new LogRequest.Builder(url);
	}

	/**
	 * 로그 요청 API를 요청하기 위한 {@link LogRequest} 인스턴스를 생성하기 위한 빌더를 반환한다.
	 *
	 * @param url URL
	 * @return 빌더
	 */
	public static LogRequest.Builder builder(@NonNull URL url) {
		return new LogRequest.Builder(url);
	}

	@Override
	public String toString() {
		try {
			// Indents by 2. If the data cannot be turned into JSON, it falls back to
			// Object.toString().
			return new JSONObject()
					.putOpt("url", url)
					.putOpt("data", new Json(data).toJsonArray())
					.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}

	@NonNull
	URL getUrl() {
		return url;
	}

	@NonNull
	List<Map<String, Object>> getData() {
		return data;
	}

	public static class Builder {

		private URL url;
		/**
		 * Starts empty, so build() throws unless addData was called at least once.
		 */
		private List<Map<String, Object>> data = new ArrayList<>();

		private Builder(@NonNull String url) throws MalformedURLException {
			this(new URL(url));
		}

		private Builder(@NonNull URL url) {
			this.url = url;
		}

		/**
		 * Appends in order and keeps duplicates. An empty list adds nothing.
		 */
		public Builder addData(@NonNull List<? extends Map<String, Object>> data) {
			this.data.addAll(data);
			return this;
		}

		public Builder addData(@NonNull Map<String, Object> data) {
			this.data.add(data);
			return this;
		}

		/**
		 * Rejects a null URL or an empty data list. The builder's own list is handed over
		 * uncopied, so later addData calls on this builder also change the built request.
		 */
		public LogRequest build() {
			Validate.notNull(url, "URL cannot be null.");
			Validate.notNull(data, "Data cannot be null.");
			if (data.isEmpty()) {
				throw new IllegalArgumentException("Data is empty.");
			}
			return new LogRequest(url, data);
		}

	}

}
