package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The versions map is declared before the constants because each constructor registers itself in
 * it; the static initializers run in source order.
 */
public final class ApiVersion {
	// API 버전 맵
	private static final ConcurrentMap<String, ApiVersion> versions = new ConcurrentHashMap<String, ApiVersion>();

	// API 버전
	public static final ApiVersion V1 = new ApiVersion("v1");
	public static final ApiVersion V2 = new ApiVersion("v2");
	public static final ApiVersion V3 = new ApiVersion("v3");

	private final String versionName;

	/**
	 * 생성자입니다.
	 * 
	 * @param versionName 버전 이름
	 */
	private ApiVersion(@NonNull String versionName) {
		this.versionName = versionName;

		// 이름이 존재하지 않으면 맵에 추가하고,
		// 이름이 존재하면 예외를 던집니다.
		if (ApiVersion.versions.putIfAbsent(versionName, this) != null) {
			throw new IllegalStateException("API version " + versionName + " has already benn defined.");
		}
	}

	/**
	 * 버전 맵의 안전한 조회를 위한 메서드입니다.
	 *
	 * @param versionName 버전 이름
	 * @return API 버전 값
	 */
	@NonNull
	public static ApiVersion valueOf(@NonNull String versionName) {
		// The input is lowercased, so "V2" finds "v2". This works only because every registered
		// name is lowercase.
		ApiVersion versionValue = ApiVersion.versions.get(versionName.toLowerCase());

		if (versionValue == null) {
			throw new IllegalArgumentException("Unknown version constant [" + versionName + "].");
		}

		return versionValue;
	}

	/**
	 * 주어진 객체와 현재 객체가 같은지 확인해주는 메서드입니다.
	 * 
	 * @param obj 비교할 객체
	 * @return 같은 클래스 객체이고 버전 이름이 같으면 {@code true}, 그렇지 않은 경우 {@code false}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		ApiVersion other = (ApiVersion) obj;
		return this.versionName.equals(other.versionName);
	}

	/**
	 * API 버전 hashcode.
	 * 
	 * @return API 버전의 이름으로 계산된 hashcode
	 */
	@Override
	public int hashCode() {
		return this.versionName.hashCode();
	}

	/**
	 * 버전 이름 반환.
	 *
	 * @return 버전 이름
	 */
	public String name() {
		return this.versionName;
	}

	/**
	 * 버전의 이름을 String으로 반환.
	 *
	 * @return 버전 이름
	 * @see #name()
	 */
	@Override
	public String toString() {
		return this.name();
	}
}
