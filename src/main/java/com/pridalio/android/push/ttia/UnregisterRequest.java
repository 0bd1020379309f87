package com.pridalio.android.push.ttia;

import android.support.annotation.NonNull;

/**
 * 푸시 토큰정보 삭제를 요청하는 VO 클래스. Push 서버와 서석을 이루는 데 필요한 정보를 담고 있습니다.
 */
public class UnregisterRequest {
    private String pushType;
    private String token;

    /**
     * {@link UnregisterRequest} 객체를 생성합니다.
     *
     * @param pushType Push service type
     * @param token    푸시서버와 접속을 이루는 데 필요한 토큰정보
     */
    public UnregisterRequest(@NonNull String pushType, @NonNull String token) {
        // The argument order is pushType then token, the reverse of QueryRequest. Both are
        // Strings, so a swap still compiles.
        this.pushType = pushType;
        this.token = token;
    }

    /**
     * No toString override, so audit logs for unregister show the default Object text.
     */
    @NonNull
    public String getPushType() {
        return pushType;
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
}
