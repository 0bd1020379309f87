package com.pridalio.android.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.util.DateUtils;
import com.pridalio.android.push.util.ToStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 서버에 등록된 푸시 토큰 정보를 액세스하기 위한 객체
 * </p>
 */
public class TokenInfo {

    @NonNull
    private final String pushType;

    @NonNull
    private final String token;

    @NonNull
    private final String userId;

    @NonNull
    private final String country;

    @NonNull
    private final String language;

    @NonNull
    private final String timeZone;

    @Nullable
    private Date activatedDateTime;

    @NonNull
    private final ToastPushAgreement agreement;

    /**
     * pushType, token, uid, country, language, timezoneId and activatedDateTime are required,
     * because getString throws JSONException when a key is missing. The server key "uid" becomes
     * userId.
     */
    public TokenInfo(@NonNull JSONObject tokenInfo) throws JSONException {
        pushType = tokenInfo.getString("pushType");
        token = tokenInfo.getString("token");
        userId = tokenInfo.getString("uid");
        country = tokenInfo.getString("country");
        language = tokenInfo.getString("language");
        timeZone = tokenInfo.getString("timezoneId");
        // The key must exist; its string is parsed as ISO 8601.
        activatedDateTime = DateUtils.dateFromIso8601String(tokenInfo.getString("activatedDateTime"));
        // The agreement flags use optBoolean, so a missing flag reads as false.
        agreement = ToastPushAgreement.newBuilder(tokenInfo.optBoolean("isNotificationAgreement"))
                .setAllowAdvertisements(tokenInfo.optBoolean("isAdAgreement"))
                .setAllowNightAdvertisements(tokenInfo.optBoolean("isNightAdAgreement"))
                .build();
    }

    /**
     * <p>
     * 사용자의 푸시 토큰 활성화 시각을 가져옴.
     * </p> 
     * 
     * @return 사용자의 푸시 토큰 활성화 시각
     */
    @Nullable
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    /**
     * Get push notification agreement information
     *
     * @return notification agreement
     */
    @NonNull
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    /**
     * Get country
     *
     * @return ISO 3166-1 alpha-2 country code
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * Get language 
     *
     * @return ISO 639-1 language code
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * Get push type
     *
     * @return FCM,TENCENT
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }
    
    /**
     * Get time zone
     *
     * @return Time zone id
     */
    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Get push token
     *
     * @return Push token
     */
    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * Get user id
     *
     * @return User id
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Output keys differ from the server JSON, for example "userId" instead of "uid" and
     * "timeZone" instead of "timezoneId". Putting a null value removes the key, so a null
     * activatedDateTime is left out.
     */
    @Override
    public String toString() {
        String string;
        try {
            JSONObject json = new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timeZone)
                    .put("agreement", ToStringUtils.nestedToString(agreement))
                    .put("activatedDateTime", activatedDateTime)
                    ;
            string = json.toString(2);
        } catch (JSONException e) {
            string = super.toString();
        }
        return string;
    }
}
