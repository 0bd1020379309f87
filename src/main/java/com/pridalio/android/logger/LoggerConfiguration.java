package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.DefaultSettings;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.util.Validate;

/**
 * This class provides logger configuration
 * 
 */
public class LoggerConfiguration {

    /**
     * The app key and the deprecated project key are this one field.
     */
    private final String appKey;
    private final LoggerSettings settings;
    private final ServiceZone serviceZone;

    /**
     * Constructs a new {@code LoggerConfiguration}.
     * 
     * @param builder Builder object
     */
    private LoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.settings = builder.settings;
        this.serviceZone = builder.serviceZone;
    }

    /**
     * The Logger application key.
     *
     * @return Logger application key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * The Logger project key.
     * 
     * @return Logger project key
     */
    @Deprecated
    public String getProjectKey() {
        return appKey;
    }

    /**
     * Get service zone.
     * 
     * @return Service zone
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Get Logger settings.
     * 
     * @return Logger settings
     */
    public LoggerSettings getSettings() {
        return settings;
    }


    /**
     * Configuration Builder
     * 
     */
    public static class Builder {
        private String appKey;
        private LoggerSettings settings;
        private ServiceZone serviceZone;

        /**
         * Constructs a new {@code Builder}.
         */
        public Builder() {
            // Defaults are DefaultSettings and the REAL zone. The setters ignore null, so only a
            // missing app key can make build fail.
            settings = new DefaultSettings();
            serviceZone = ServiceZone.REAL;
        }

        /**
         * Creates a new LoggerConfiguration object with the specified preferences.
         *
         * @return LoggerConfiguration object
         */
        public LoggerConfiguration build() {
            // Throws unless setAppKey or setProjectKey received a non-empty key.
            Validate.notNullOrEmpty(this.appKey, "AppKey cannot be null or empty.");
            Validate.notNull(this.settings, "Logger settings cannot be null.");
            Validate.notNull(this.serviceZone, "Logger service zone cannot be null.");

            return new LoggerConfiguration(this);
        }

        /**
         * Sets the Logger application key used for tracking.
         *
         * @param appKey 로거 애플리케이션 키
         * @return Builder instance
         */
        public Builder setAppKey(String appKey) {
            // TextUtils.isEmpty is true for both null and "", so those calls keep the previous
            // key.
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        /**
         * Sets the Logger project key used for tracking.
         * 
         * @param projectKey Logger project key
         * @return Builder instance
         */
        @Deprecated
        public Builder setProjectKey(String projectKey) {
            // Writes the same field as setAppKey, so whichever of the two is called last wins.
            if (!TextUtils.isEmpty(projectKey)) {
                this.appKey = projectKey;
            }
            return this;
        }

        /**
         * Sets the service zone used for tracking.
         * 
         * @param serviceZone service zone
         * @return Builder instance
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }
            return this;
        }

        /**
         * Sets the Logger settings used for tracking.
         * 
         * @param settings Logger settings
         * @return Builder instance
         */
        public Builder setSettings(LoggerSettings settings) {
            if (settings != null) {
                this.settings = settings;
            }

            return this;
        }
    }
}
