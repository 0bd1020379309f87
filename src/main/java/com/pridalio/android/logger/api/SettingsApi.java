package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

/**
 * 로그 설정 서버와 통신한다.
 */
public class SettingsApi {

	private static final String TAG = "SettingsApi";

	@SuppressWarnings("unchecked")
	@NonNull
	@WorkerThread
	private static SettingsResponse execute(@NonNull SettingsHttpRequest request)
			throws IOException {
		return HttpClient.execute(request, SettingsResponse.class);
	}

	/**
	 * 설정 서버에서 설정값을 가져온다.
	 *
	 * @param version API 버전
	 * @param zone 서비스 zone
	 * @param email 설정 URL 경로에 들어가는 식별자
	 * @return 설정 결과
	 * @throws SettingsException 설정 가져오기 실패 시
	 */
	@NonNull
	@WorkerThread
	public static SettingsResult getSettings(
			@NonNull ApiVersion version,
			@NonNull ServiceZone zone,
			@NonNull String email) throws SettingsException {
		try {
			// A failure while building the URL is reported as SettingsException, the same as a
			// request failure.
			return getSettings(SettingsUrls.getSettingsUrl(version, zone, email));
		} catch (MalformedURLException e) {
			throw new SettingsException(e.toString(), e);
		}
	}

	/**
	 * 설정 서버에서 설정값을 가져온다.
	 *
	 * @param url 설정 API URL
	 * @return 설정 결과
	 * @throws SettingsException 설정 가져오기 실패 시
	 */
	@NonNull
	@WorkerThread
	public static SettingsResult getSettings(@NonNull URL url) throws SettingsException {
		// The thread check runs before any request is built. The overload above reaches it by
		// delegating here.
		Validate.runningOnWorkerThread(SettingsApi.class.getCanonicalName()
				+ "#call() method should be called from the worker thread");

		try {
			SettingsHttpRequest request = new SettingsHttpRequest(url);
			SettingsDebugLog.log(TAG, "Settings request: " + request);
			SettingsResponse response = execute(request);
			SettingsDebugLog.log(TAG, "Settings response: " + response);

			if (!response.isSuccessful()) {
				String message = String.format(
						Locale.getDefault(),
						"%s (%d)",
						response.getMessage(),
						response.getCode());
				// A non-success HTTP response becomes a SettingsException with text like "Not
				// Found (404)". Unlike LoggingException, it has no numeric code.
				throw new SettingsException(message);
			}

			// A successful HTTP response can still carry a non-200 "status" in its body. Callers
			// check SettingsResult.isSuccessful() for that.
			return response.toSettingsResult();
		} catch (IOException | JSONException e) {
			// IO and JSON failures are wrapped alike, with the original kept as the cause.
			throw new SettingsException(e.toString(), e);
		}
	}

}
