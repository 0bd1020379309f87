package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 * 서버에 등록된 현재 디바이스의 토큰 정보를 변경하기 위한 정보를 담는 단위 요청 객체
 * </p>
 */
public class UpdateTokenInfoParams {

	/**
	 * Every field may be null, and neither the builder nor the constructor checks or defaults
	 * them.
	 */
	@Nullable
	private final String userId;

	@Nullable
	private final String country;

	@Nullable
	private final String language;

	@Nullable
	private final String timeZone;

	@Nullable
	private final ToastPushAgreement agreement;

	/**
	 * Values are copied at build time, so later setter calls on the builder do not change params
	 * already built.
	 */
	private UpdateTokenInfoParams(@NonNull Builder builder) {
		userId = builder.userId;
		country = builder.country;
		language = builder.language;
		timeZone = builder.timeZone;
		agreement = builder.agreement;
	}

	/**
	 * <p>
	 * UpdateTokenInfoParams 클래스로부터 Builder 생성
	 * </p>
	 * 
	 * @return {@link Builder}
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	@Nullable
	public ToastPushAgreement getAgreement() {
		return agreement;
	}

	@Nullable
	public String getCountry() {
		return country;
	}

	@Nullable
	public String getLanguage() {
		return language;
	}

	@Nullable
	public String getTimeZone() {
		return timeZone;
	}

	@Nullable
	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		// Labels use m-prefixed names that differ from the getters. Null fields print as the text
		// null.
		return "UpdateTokenInfoParams{" + "mUserId='" + userId + '\'' + ", mCountry='" + country + '\''
				+ ", mLanguage='" + language + '\'' + ", mTimeZone='" + timeZone + '\'' + ", mAgreement="
				+ (agreement != null ? agreement.toString() : agreement) + '}';
	}

	/**
	 * < p > UpdateTokenInfoParams 클래스에서 Builder 생성</p>
	 */
	public static class Builder {

		@Nullable
		private String userId;

		@Nullable
		private String country;

		@Nullable
		private String language;

		@Nullable
		private String timeZone;

		@Nullable
		private ToastPushAgreement agreement;

		/**
		 * <p>
		 * Update token object 생성.
		 * </p>
		 * 
		 * @return {@link UpdateTokenInfoParams}
		 */
		@NonNull
		public UpdateTokenInfoParams build() {
			// No validation is done here; an untouched builder yields params with every field
			// null.
			return new UpdateTokenInfoParams(this);
		}

		/**
		 * <p>
		 * Toast push agreement 설정.
		 * </p>
		 * 
		 * @param agreement {@link ToastPushAgreement}
		 * @return {@link Builder}
		 */
		@NonNull
		public Builder setAgreement(@Nullable ToastPushAgreement agreement) {
			this.agreement = agreement;
			return this;
		}

		/**
		 * <p>
		 * 사용자의 국가코드 설정(ISO 3166-1 alpha-2 (예:‘KR’)).
		 * </p>
		 * 
		 * @param country ISO 3166-1 alpha-2
		 * @return {@link Builder}
		 */
		@NonNull
		public Builder setCountry(@Nullable String country) {
			this.country = country;
			return this;
		}

		/**
		 * <p>
		 * 사용자의 언어 코드 설정(ISO 639-1 (예:‘ko ’)).
		 * </p>
		 * 
		 * @param language ISO 639-1
		 * @return {@link Builder}
		 */
		@NonNull
		public Builder setLanguage(@Nullable String language) {
			this.language = language;
			return this;
		}

		/**
		 * <p>
		 * 사용자의 time zone 설정.
		 * </p>
		 * 
		 * @param timeZone time zone id
		 * @return {@link Builder}
		 */
		@NonNull
		public Builder setTimeZone(@Nullable String timeZone) {
			this.timeZone = timeZone;
			return this;
		}

		/**
		 * <p>
		 * 해당 단말기와 매칭되는 사용자 아이디 설정
		 * </p>
		 * 
		 * @param userId user identifier
		 * @return {@link Builder}
		 */
		@NonNull
		public Builder setUserId(@Nullable String userId) {
			this.userId = userId;
			return this;
		}
	}
}
