package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

/**
 * 로거 정책을 정의하는 클래스입니다.
 * 
 */
public class ToastLoggerConfiguration {

    /**
     * The app key and the deprecated project key are this one field.
     */
    private final String appKey;
    private final ServiceZone serviceZone;
    private final boolean crashReporterEnabled;

    /**
     * @see ToastLoggerConfiguration#newBuilder
     * @param builder {@link Builder}
     */
    private ToastLoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.crashReporterEnabled = builder.enabledCrashReporter;
    }

    /**
     * {@link ToastLoggerConfiguration}를 생성하는 데 사용되는 {@link Builder} 객체를 반환합니다.
     *
     * @return {@code null}이 아닌 {@link Builder} 객체
     * @see #newBuilder(String)
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link ToastLoggerConfiguration}를 생성하는 데 사용되는 {@link Builder} 객체를 반환합니다.
     *
     * @param appKey 로거 애플리케이션 키
     * @return {@code null}이 아닌 {@link Builder} 객체
     * @see #newBuilder()
     */
    @NonNull
    public static Builder newBuilder(@NonNull String appKey) {
        // Same as calling setAppKey, since setProjectKey writes the same field.
        return new Builder().setProjectKey(appKey);
    }

    /**
     * The Logger application key.
     *
     * @return 로거 애플리케이션 키
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * The Logger project key.
     *
     * @return 로거 프로젝트 키
     * @deprecated Use {@link ToastLoggerConfiguration#getAppKey()} instead.
     */
    @Deprecated
    @NonNull
    public String getProjectKey() {
        return appKey;
    }

    /**
     * 서비스 존을 반환합니다.
     *
     * @return 서비스 존
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * 크래시 리포터가 활성화되었는지 여부를 반환합니다.
     *
     * @return crash reporter가 활성화되었다면 {@code true}, 그렇지 않으면 {@code false}
     */
    public boolean isEnabledCrashReporter() {
        return crashReporterEnabled;
    }

    /**
     * {@link ToastLoggerConfiguration} 객체를 생성하기 위한 빌더입니다.
     *
     */
    public static class Builder {
        private String appKey;
        /**
         * Defaults are the REAL zone and an enabled crash reporter.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private boolean enabledCrashReporter = true;

        /**
         * Constructs a new {@code Builder}.
         */
        private Builder() {
        }

        /**
         * Creates a new {@link ToastLoggerConfiguration} object with the specified preferences.
         *
         * @return a new {@link ToastLoggerConfiguration} object
         */
        @NonNull
        public ToastLoggerConfiguration build() {
            // These setters store null and empty values as given, unlike
            // LoggerConfiguration.Builder, so setServiceZone(null) or an empty key makes build
            // throw.
            Validate.notNullOrEmpty(this.appKey, "AppKey cannot be null or empty.");
            Validate.notNull(this.serviceZone, "Logger service zone cannot be null.");

            return new ToastLoggerConfiguration(this);
        }

        /**
         * {@link ToastLoggerConfiguration} 객체의 속성인 로거 애플리케이션 키를 설정합니다.
         *
         * @param appKey 로거 애플리케이션 키
         * @return {@link Builder} 객체
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 크래시 리포터 활성 여부를 설정합니다.
         *
         * @param enable crash reporter가 활성화되었다면 {@code true}, 그렇지 않으면 {@code false} (기본값 : {@code true}).
         * @return Builder instance
         */
        @NonNull
        public Builder setEnabledCrashReporter(boolean enable) {
            this.enabledCrashReporter = enable;
            return this;
        }

        /**
         * {@link ToastLoggerConfiguration} 객체의 속성인 로거 프로젝트 키를 설정합니다.
         *
         * @param projectKey 로거 프로젝트 키
         * @return {@link Builder} 객체
         * @deprecated Use {@link Builder#setAppKey(String)} instead.
         */
        @Deprecated
        @NonNull
        public Builder setProjectKey(@NonNull String projectKey) {
            // Writes the same field as setAppKey, so the last call of the two wins.
            this.appKey = projectKey;
            return this;
        }

        /**
         * {@link ToastLoggerConfiguration} 객체의 속성인 서비스 존을 설정합니다.
         *
         * @param serviceZone 서비스 존
         * @return {@link Builder} 객체
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
