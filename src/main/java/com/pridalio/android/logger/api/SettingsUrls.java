package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 설정 API 주소를 제공한다.
 */
public class SettingsUrls {

	/** 기본 URL */
	private static final String BASE_URL = "https://setting-logncrash.cloud.pridalio.com";
	/** 알파 URL */
	private static final String ALPHA_BASE_URL = "https://alpha-setting-logncrash.cloud.pridalio.com";
	/** 베타 URL */
	private static final String BETA_BASE_URL = "https://beta-setting-logncrash.cloud.pridalio.com";

	/**
	 * Settings API URL을 반환한다.
	 *
	 * @param version API 버전
	 * @param zone 서비스 zone
	 * @param emailAccount URL 경로에 들어가는 식별자
	 * @return Settings API URL
	 * @throws MalformedURLException 잘못된 URL 형식일 경우
	 */
	@NonNull
	public static URL getSettingsUrl(
			@NonNull ApiVersion version,
			@NonNull ServiceZone zone,
			@NonNull String emailAccount) throws MalformedURLException {
		// Uses the same zone mapping as LogUrls.
		return (ServiceZone.ALPHA == zone) ?
				getSettingsUrl(ALPHA_BASE_URL, version, emailAccount) :
				(ServiceZone.BETA == zone) ?
						getSettingsUrl(BETA_BASE_URL, version, emailAccount) :
						getSettingsUrl(BASE_URL, version, emailAccount);
	}

	@NonNull
	private static URL getSettingsUrl(
			@NonNull String baseUrl,
			@NonNull ApiVersion version,
			@NonNull String emailAccount) throws MalformedURLException {
		return new URL(String.format("%s/%s/%s/logsconf", baseUrl, version.name(), emailAccount));
	}
}
