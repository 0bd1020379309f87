package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.BuildPhase;
import com.pridalio.android.gamebase.base.DeviceLanguage;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * 이 모델은 Gamebase 서비스를 사용하기 위해 필요한 설정을 정의한다.
 */
public class GamebaseConfiguration extends ValueObject {
    /**
     * Tag for the error log written when setZoneType rejects a value.
     */
    private static final String TAG = "GamebaseConfiguration";

    /** 기본 server api 버전 */
    private static final String DEFAULT_SERVER_API_VERSION = "v1.2";

    /** 기본 서버 zone */
    private static final String DEFAULT_SERVICE_ZONE = "real";

    /**
     * Gamebase를 이용하는 게임의 App ID
     *
     * @see Builder#Builder(String, String)
     */
    private final String mAppId;

    /**
     * Gamebase를 이용하는 게임의 버전
     *
     * @see Builder#Builder(String, String)
     */
    private final String mAppVersion;

    /**
     * 해당 게임의 스토어 코드
     *
     * @see Builder#Builder(String, String, String)
     */
    private String mStoreCode;


    /**
     * 팝업 노출 설정
     *
     *@see UIPopupConfiguration {@link UIPopupConfiguration}
     */
    private UIPopupConfiguration mUIPopupConfiguration;

    /**
     * 표시 언어 설정
     *
     * @see #getDisplayLanguageCode()
     */
    private String mDisplayLanguage;

    /**
     * 게임 엔진 종류
     */
    private String mGameEngine;

    /**
     * server api의 버전
     */
    private String mServerApiVersion;

    /**
     * 서버 zone 타입
     */
    private String mZoneType;

    /**
     * Push Type
     */
    private String mPushType;

    /**
     * Firebase Cloud Messaging의 Sender ID
     */
    private String mFCMSenderId;

    /** TENCENT 로그인에 사용되는 AccessId */
    private String mTencentAccessId;

    /** TENCENT 로그인에 사용되는 AccessKey */
    private String mTencentAccessKey;

    /**
     * App ID, App Version, 스토어 코드로 {@link Builder}를 만든다.
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        // Public route to the protected three-argument constructor, which also checks that
        // storeCode is non-empty.
        return new Builder(appId, appVersion, storeCode);
    }

    /**
     * Builder fields stay mutable after build(). build() may be called more than once, and each
     * result reads the fields at that moment.
     */
    public static class Builder {

        /*
         * required
         */
        private String mAppId;
        private String mAppVersion;
        /**
         * This default survives only with the deprecated two-argument constructor. The
         * three-argument constructor overwrites it with a value checked to be non-empty.
         */
        private String mStoreCode = "GG";


        /*
         * optional
         */
        private String mDisplayLanguage;
        private String mFCMSenderId;

        private String mTencentAccessId;
        private String mTencentAccessKey;

        /**
         * 기본 popup 의 설정을 지정
         */
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();

        /**
         * Private and never reassigned in Builder, so every configuration built here gets
         * "NATIVE".
         */
        private String mGameEngine = "NATIVE";

        /**
         * Protected and without a setter on this Builder, so only code in this package or a
         * subclass can change it.
         */
        protected String mServerApiVersion = "v1.2";

        /**
         * Protected like mServerApiVersion. setZoneType is the only setter here and accepts only
         * values BuildPhase.isValidPhase approves.
         */
        protected String mZoneType = "real";

        /**
         * Protected and without a setter here; getPushType exposes it only within this package.
         */
        protected String mPushType = "NONE";

        /**
         * App ID와 App Version으로 Builder를 만든다.
         *
         * @param appId      App ID
         * @param appVersion App Version
         */
        @Deprecated
        public Builder(String appId, String appVersion) {

            /*
             * AppId 필수조건 체크
             */
            Preconditions.checkNotEmpty(appId, "AppId");

            /*
             * AppVersion 필수조건 체크
             */
            Preconditions.checkNotEmpty(appVersion, "AppVersion");

            /*
             * AppId
             */
            mAppId = appId;

            /*
             * AppVersion
             */
            mAppVersion = appVersion;
        }

        /**
         * App ID, App Version, 스토어 코드로 Builder를 만든다.
         *
         * @param appId      App ID
         * @param appVersion App Version
         * @param storeCode  스토어 코드
         */
        protected Builder(String appId, String appVersion, String storeCode) {

            /*
             * AppId 필수조건 체크
             */
            Preconditions.checkNotEmpty(appId, "AppId");

            /*
             * AppVersion 필수조건 체크
             */
            Preconditions.checkNotEmpty(appVersion, "AppVersion");

            /*
             * StoreCode 필수조건 체크
             */
            Preconditions.checkNotEmpty(storeCode, "StoreCode");

            /*
             * AppId
             */
            mAppId = appId;

            /*
             * AppVersion
             */
            mAppVersion = appVersion;

            /*
             * StoreCode
             */
            mStoreCode = storeCode;
        }

        /**
         * 설정된 값으로 {@link GamebaseConfiguration GamebaseConfiguration}을 만든다.
         */
        public GamebaseConfiguration build() {
            // GamebaseConfiguration
            return new GamebaseConfiguration(this);
        }

        /**
         * 로그인 계정 정지시 안내 팝업창 표시 여부를 설정한다.
         *
         * @param enableBanPopup 사용자에게 안내 팝업창을 보이게 하는 플래그
         */
        public Builder enableBanPopup(boolean enableBanPopup) {
            // build() hands this same UIPopupConfiguration object to every configuration it
            // creates. Calling this setter after build() therefore also changes the popup flags of
            // configurations already built from this Builder.
            mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        /**
         * 런칭 상태 안내 팝업창 표시 여부를 설정한다.
         *
         * @param enableLaunchingStatusPopup 사용자에게 안내 팝업창을 보이게 하는 플래그
         */
        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            // Same shared-object rule as enableBanPopup: a change after build() reaches built
            // configurations.
            mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        /**
         * 팝업 표시 여부를 설정합니다.
         *
         * @param enablePopup 팝업 표시 여부
         */
        public Builder enablePopup(boolean enablePopup) {
            // Same shared-object rule as enableBanPopup: a change after build() reaches built
            // configurations.
            mUIPopupConfiguration.enablePopup = enablePopup;
            return this;
        }

        /**
         * 표시 언어를 설정하기 위해 사용한다.
         *
         * @param languageCode 표시 언어 코드
         */
        public Builder setDisplayLanguageCode(String languageCode) {
            // No check here; null or empty later defers to the device language in
            // getDisplayLanguageCode.
            mDisplayLanguage = languageCode;
            return this;
        }

        /**
         * Firebase Cloud Messaging의 Sender ID를 설정합니다.
         *
         * @param senderId FCM Sender ID
         *
         * @return Builder 인스턴스를 반환합니다.
         */
        @Deprecated
        public Builder setFCMSenderId(String senderId) {
            mFCMSenderId = senderId;
            return this;
        }

        /**
         * storeCode값을 설정한다.
         *
         * @param storeCode 스토어 코드
         */
        @Deprecated
        public Builder setStoreCode(String storeCode) {
            // Stores the value as given, including null or empty. The non-empty check runs only in
            // the constructors.
            mStoreCode = storeCode;
            return this;
        }

        /**
         * TENCENT Login시 사용됩니다.
         *
         * @param accessId TENCENT AccessId값
         *
         * @return Builder 인스턴스를 반환합니다.
         */
        @Deprecated
        public Builder setTencentAccessId(String accessId) {
            mTencentAccessId = accessId;
            return this;
        }

        /**
         * TENCENT Login시 사용됩니다.
         *
         * @param accessKey TENCENT AccessKey값
         *
         * @return Builder 인스턴스를 반환합니다.
         */
        @Deprecated
        public Builder setTencentAccessKey(String accessKey) {
            mTencentAccessKey = accessKey;
            return this;
        }

        /**
         * zoneType의 값을 설정한다. 유효하지 않은 값이면 에러 로그만 남기고 무시한다.
         *
         * @param zoneType 서버 zone 타입
         *
         * @see BuildPhase
         */
        @Deprecated
        public Builder setZoneType(String zoneType) {
            // An invalid value is logged and ignored, so the previous zone stays in place ("real"
            // unless already changed). The builder is returned either way, so chaining continues.
            if (!BuildPhase.isValidPhase(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " + BuildPhase
                        .class.getCanonicalName());
            } else {
                mZoneType = zoneType;
            }
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build(). Each call copies the builder's fields
     * as they are at that moment. mUIPopupConfiguration is copied by reference, not cloned.
     */
    private GamebaseConfiguration(Builder builder) {

        /*
         * AppId
         */
        mAppId = builder.mAppId;

        /*
         * AppVersion
         */
        mAppVersion = builder.mAppVersion;

        /*
         * StoreCode
         */
        mStoreCode = builder.mStoreCode;

        /*
         * UIPopupConfiguration
         */
        mUIPopupConfiguration = builder.mUIPopupConfiguration;

        /*
         * DisplayLanguageCode
         */
        mDisplayLanguage = builder.mDisplayLanguage;

        /*
         * GameEngine
         */
        mGameEngine = builder.mGameEngine;

        /*
         * ServerApiVersion
         */
        mServerApiVersion = builder.mServerApiVersion;

        /*
         * ZoneType
         */
        mZoneType = builder.mZoneType;

        /*
         * PushType
         */
        mPushType = builder.mPushType;

        /*
         * FCMSenderId
         */
        mFCMSenderId = builder.mFCMSenderId;

        /*
         * TencentAccessId
         */
        mTencentAccessId = builder.mTencentAccessId;

        /*
         * TencentAccessKey
         */
        mTencentAccessKey = builder.mTencentAccessKey;
    }

    /**
     * Gamebase를 이용하는 게임의 App ID
     *
     * @return AppID 반환
     *
     * @see Builder#Builder(String, String)
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Gamebase를 이용하는 게임의 버전
     *
     * @return AppVersion 반환
     *
     * @see Builder#Builder(String, String)
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * 표시 언어 코드 반환.<p/>
     * 설정된 값이 없거나 빈 값이면 단말의 언어 코드를 반환한다.
     *
     * @return LanguageCode
     *
     * @see #mDisplayLanguage
     */
    public String getDisplayLanguageCode() {
        // Null and "" both fall back to the device language, which is read on each call and never
        // stored. A whitespace-only code is returned unchanged.
        if (mDisplayLanguage == null || mDisplayLanguage.equals("")) {
            return DeviceLanguage.getLanguageCode();
        }
        return mDisplayLanguage;
    }

    /**
     * Firebase Cloud Messaging의 Sender ID를 반환합니다.
     *
     * @return FCM Sender ID
     */
    @Deprecated
    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    /**
     * Package-private, so only classes in this package can read the engine type.
     */
    String getGameEngine() {
        return mGameEngine;
    }

    String getPushType() {
        return mPushType;
    }

    /**
     * server api 버전.
     *
     * @return api version
     */
    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * 게임의 스토어 코드 반환
     *
     * @return storeCode
     *
     * @see Builder#Builder(String, String, String)
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * TENCENT AccessId 반환
     *
     * @return TENCENT ACCESS ID
     */
    @Deprecated
    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    /**
     * TENCENT AccessKey 반환
     *
     * @return TENCENT AccessKey
     */
    @Deprecated
    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * popup 노출 설정 반환
     *
     * @return {@link UIPopupConfiguration}
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        // Returns the same object the Builder held, so changes to it affect every holder.
        return mUIPopupConfiguration;
    }

    /**
     * server zone값 반환
     *
     * @return zone type
     *
     * @see Builder#setZoneType(String)
     */
    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }
}
