package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 로그 전송 API URL을 제공한다.
 */
public class LogUrls {

	/** 기본 URL */
	private static final String BASE_URL = "https://api-logncrash.cloud.pridalio.com";
	/** 알파 URL */
	private static final String ALPHA_BASE_URL = "https://alpha-api-logncrash.cloud.pridalio.com";
	/** 베타 URL */
	private static final String BETA_BASE_URL = "https://beta-api-logncrash.cloud.pridalio.com";

	/**
	 * Log 전송을 위한 API URL을 반환한다.
	 *
	 * @param version API 버전
	 * @param zone 서비스 zone
	 * @return 전송할 API URL
	 * @throws MalformedURLException 잘못된 URL 형식일 경우
	 */
	@NonNull
	public static URL getLogUrl(@NonNull ApiVersion version, @NonNull ServiceZone zone)
			throws MalformedURLException {
		// ALPHA and BETA each get their own host. Any other zone uses the default host.
		return (ServiceZone.ALPHA == zone) ? getLogUrl(ALPHA_BASE_URL, version) :
				(ServiceZone.BETA == zone) ? getLogUrl(BETA_BASE_URL, version) :
				getLogUrl(BASE_URL, version);
	}

	/**
	 * Log 전송을 위한 API URL을 반환한다.
	 *
	 * @param baseUrl 기본 URL
	 * @param version API 버전
	 * @return 전송할 API URL
	 * @throws MalformedURLException 잘못된 URL 형식일 경우
	 */
	@NonNull
	public static URL getLogUrl(@NonNull String baseUrl, @NonNull ApiVersion version)
			throws MalformedURLException {
		// A malformed string fails here with MalformedURLException.
		return getLogUrl(new URL(baseUrl), version);
	}

	/**
	 * Log 전송을 위한 API URL을 반환한다.
	 *
	 * @param baseUrl 기본 URL
	 * @param version API 버전
	 * @return 전송할 API URL
	 * @throws MalformedURLException 잘못된 URL 형식일 경우
	 */
	@NonNull
	public static URL getLogUrl(@NonNull URL baseUrl, @NonNull ApiVersion version)
			throws MalformedURLException {
		return new URL(String.format(
				"%s://%s/%s/log",
				baseUrl.getProtocol(),
				baseUrl.getHost(),
				version.name()));
	}

}
