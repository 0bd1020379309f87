package com.pridalio.android.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

/**
 * <p>
 * Toast Push 초기화에 필요한 기본정보들을 담고있는 구성객체
 * </p>
 */
public class ToastPushConfiguration {

    @NonNull
    private final Context context;

    @NonNull
    private final String appKey;

    @NonNull
    private final ServiceZone serviceZone;

    @NonNull
    private final String country;

    @NonNull
    private final String language;

    /**
     * Only build() calls this, and build() fills country and language first. All five values are
     * copied as the builder holds them at that moment.
     */
    private ToastPushConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
    }

    /**
     * < p > ToastPushConfiguration 클래스에 대한 {@link Builder} 생성 < /p>
     *
     * @param context {@link Context}
     * @param appKey Appkey
     * @return Toast Push config 생성을 위한 {@link Builder} 객체
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context, @NonNull String appKey) {
        return new Builder(context, appKey);
    }

    /**
     * Get Appkey
     *
     * @return appkey
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Get Android Context
     *
     * @return Android context
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Get country
     *
     * @return country code
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * Get language
     *
     * @return language code
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * Get TOAST service zone
     *
     * @return the service zone
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * < p > ToastPushConfiguration 클래스에서 Builder 생성</p>
     */
    public static class Builder {

        public static final String TAG = "ToastPushConfiguration$Builder";

        private Context context;

        private String appKey;

        private ServiceZone serviceZone;

        private String country;

        private String language;

        /**
         * Reached through newBuilder(). The service zone starts as REAL unless setServiceZone()
         * replaces it.
         */
        Builder(@NonNull Context context, @NonNull String appKey) {
            this.context = context;
            this.appKey = appKey;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * < p > Toast Push Configuration 생성 < /p>
         *
         * <p>국가와 언어가 설정되지 않은 경우 SIM 정보와 Locale에서 가져온다.</p>
         *
         * @return {@link ToastPushConfiguration} instance.
         */
        public ToastPushConfiguration build() {
            // Country lookup order is the explicit value, then the SIM country ISO, then the
            // device locale. TextUtils.isEmpty treats null and "" alike, so setCountry("") also
            // triggers the fallback.
            if (TextUtils.isEmpty(country)) {
                // The result is written back into the builder, so a second build() on the same
                // builder reuses it unless setCountry() is called again.
                country = TelephonyInfo.getSimCountryIso(context);
                if (TextUtils.isEmpty(country)) {
                    country = LocaleUtil.getCountry();
                }
            }
            // Language has no SIM source; only the locale is used when none was set.
            if (TextUtils.isEmpty(language)) {
                language = LocaleUtil.getLanguage();
            }
            return new ToastPushConfiguration(this);
        }

        /**
         * < p > 사용자의 국가 코드 정보(ISO 3166-1 alpha-2 (예:‘KR’))</p>
         *
         * @param country 국가 코드 정보 (ISO 3166-1 alpha-2)
         * @return {@link Builder} instance.
         */
        @Nullable
        public Builder setCountry(@Nullable String country) {
            this.country = country;
            return this;
        }

        /**
         * < p > 사용자의 언어 코드 정보(ISO 639-1 (예:‘ko ’))</p>
         *
         * @param language 언어 코드 정보(ISO 639-1)
         * @return {@link Builder} instance.
         */
        @Nullable
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        /**
         * < p > serviceZone 속성 설정</p>
         *
         * @param serviceZone Toast push server zone
         * @return {@link Builder} instance.
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
