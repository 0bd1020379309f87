package com.pridalio.android.push.ttia;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에 푸시 토큰을 등록하기 위한 VO 클래스. Push 서버와 서석을 이루는 데 필요한 정보를 담고 있습니다.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RegisterRequest {
    // An immutable request built from Builder. build() checks nothing, so any field except token
    // may be null.
    private static final String TAG = RegisterRequest.class.getSimpleName();

    private String oldToken;
    private String token;
    private ToastPushAgreement agreement;
    private String pushType;
    private String timezoneId;
    private String uid;
    private String country;
    private String language;
    private String deviceId;

    // Fields are copied once, so later changes to the builder do not affect a request already
    // built.
    private RegisterRequest(@NonNull Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.agreement = builder.agreement;
        this.pushType = builder.pushType;
        this.timezoneId = builder.timezoneId;
        this.uid = builder.uid;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    /**
     * {@link RegisterRequest}를 위한 {@link Builder} 객체를 생성합니다.
     *
     * @param token Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
     * @return {@link Builder} 객체를 생성하여 반환합니다.
     */
    public static Builder builder(String token) {
        // token is stored as given with no check. An empty token only fails later, when URLs are
        // built with it.
        return new Builder(token);
    }

    // Mirrors toJsonObject with two-space indentation and must list the same keys.
    @Override
    public String toString() {
        String json;
        JSONObject obj;
        try {
            // agreement must have been set on the builder. A null agreement throws
            // NullPointerException, which the JSONException handler does not catch.
            obj = new JSONObject().put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", uid)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            // A null value passed to put removes the key, so unset string fields are left out.
            // oldToken is checked explicitly for the same result.
            if (oldToken != null) {
                obj.put("oldToken", oldToken);
            }

            json = obj.toString(2);
        } catch (JSONException e) {
            json = super.toString();
        }

        return json;
    }

    /**
     * 이전에 등록된 token 값을 반환합니다.
     *
     * @return 이전에 등록된 token 값을 반환합니다. 없다면 {@code null} 을 반환합니다.
     */
    @Nullable
    public String getOldToken() {
        return oldToken;
    }

    /**
     * Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
     *
     * @return Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
     */
    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * 서버에 등록된 푸시 수신동의 여부 정보를 담고있는 {@link ToastPushAgreement} 객체를 반환합니다.
     *
     * @return 서버에 등록된 푸시 수신동의 여부 정보를 담고있는 {@link ToastPushAgreement} 객체를 반환합니다.
     */
    @NonNull
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getTimezoneId() {
        return timezoneId;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 현재 클래스를 {@link JSONObject} 형식으로 변환합니다.
     *
     * @return 현재 클래스를 {@link JSONObject} 형식으로 변환한 값을 반환합니다.
     */
    @Nullable
    public JSONObject toJsonObject() {
        // Returns null instead of throwing. PushApiClient.register turns a null into failure code
        // -2 without sending anything.
        JSONObject json = null;

        try {
            // Key names are the server's request fields and must stay in step with toString.
            // agreement must be non-null, as in toString.
            JSONObject obj = new JSONObject().put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", uid)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);

            if (oldToken != null) {
                obj.put("oldToken", oldToken);
            }
            json = obj;
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to convert json object", e);
        }

        return json;
    }

    /**
     * {@link RegisterRequest}를 생성하기 위한 빌더 클래스를 정의합니다.
     */
    public static class Builder {
        private String token;
        private ToastPushAgreement agreement;
        private String oldToken;
        private String pushType;
        private String timezoneId;
        private String uid;
        private String country;
        private String language;
        private String deviceId;

        private Builder(@NonNull String token) {
            this.token = token;
        }

        /**
         * 서버에 등록된 푸시 수신동의 여부 정보를 담고있는 {@link ToastPushAgreement} 객체를 등록합니다.
         *
         * @param agreement 푸시 수신동의 여부 정보를 담고있는 {@link ToastPushAgreement} 객체를 등록합니다.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder agreement(@NonNull ToastPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        /**
         * 서버에 등록된 Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
         *
         * @param oldToken 이전 Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder oldToken(@Nullable String oldToken) {
            // null means no previous token. The oldToken key is then left out of the request JSON.
            this.oldToken = oldToken;
            return this;
        }

        /**
         * 빌더 값들로 {@link RegisterRequest}를 생성합니다.
         *
         * @return {@link RegisterRequest}를 생성하여 반환합니다.
         */
        public RegisterRequest build() {
            return new RegisterRequest(this);
        }

        /**
         * 푸시 서비스 유형.
         *
         * @param pushType 푸시 서비스 유형.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder pushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        /**
         * 지역 및 시간대 ID.
         *
         * @param timezoneId 지역 및 시간대 ID.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder timezoneId(@NonNull String timezoneId) {
            this.timezoneId = timezoneId;
            return this;
        }

        /**
         * 푸시서버에서 사용할 유저ID.
         *
         * @param uid 푸시서버에서 사용할 유저ID.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder uid(@NonNull String uid) {
            this.uid = uid;
            return this;
        }

        /**
         * 국가 코드.
         *
         * @param country 국가 코드.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder country(@NonNull String country) {
            this.country = country;
            return this;
        }

        /**
         * 언어 코드.
         *
         * @param language 언어 코드.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder language(@NonNull String language) {
            this.language = language;
            return this;
        }

        /**
         * 디바이스 ID.
         *
         * @param deviceId 디바이스 ID.
         * @return 현재 빌더 객체를 반환합니다.
         */
        public Builder deviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
    }
}
