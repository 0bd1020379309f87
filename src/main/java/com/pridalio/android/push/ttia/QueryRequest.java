package com.pridalio.android.push.ttia;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 토큰정보 조회를 요청하는 VO 클래스. Push 서버와 서석을 이루는 데 필요한 정보를 담고 있습니다.
 */
public class QueryRequest {
    /**
     * The constructor does no validation. Empty values are rejected later, when
     * UrlBuilder.queryUrl builds the URL.
     */
    private String token;
    private String pushType;

    /**
     * {@link QueryRequest} 객체를 생성합니다.
     *
     * @param token    푸시서버와 접속을 이루는 데 필요한 토큰정보
     * @param pushType Push service type
     */
    public QueryRequest(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    /**
     * Used in audit logs. Output is two-space-indented JSON, and on JSONException it falls back to
     * Object.toString.
     */
    @Override
    public String toString() {

        String json;
        try {
            JSONObject obj = new JSONObject().put("token", token)
                    .put("pushType", pushType);
            json = obj.toString(2);
        } catch (JSONException e) {
            json = super.toString();
        }

        return json;
    }

    /**
     * Push 서비스를 식별하기 위한 token 값. Push 서비스사로 부터 제공받는 토큰입니다.
     *
     * @return Push 서비스를 식별하기 위한 token 값을 반환합니다.
     */
    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }
}
