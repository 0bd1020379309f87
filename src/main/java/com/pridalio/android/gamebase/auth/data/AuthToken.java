package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 로그인 성공시 획득하는 데이터.
 */
public class AuthToken extends ValueObject {
    /**
     * Mirrors the member part of the login response. regDate and lastLoginDate stay 0 when not
     * set.
     */
    private static final class Member {
        String appId;
        String valid;
        String userId;
        @Nullable
        List<AuthMappingInfo> authList;
        long regDate;
        long lastLoginDate;
        ForcingMappingTicket forcingMappingTicket;

        Member() {
        }
    }

    @NonNull
    Member member;
    @NonNull
    AuthGamebaseToken token;
    @NonNull
    BanInfo ban;

    /**
     * AuthToken 생성자.
     */
    public AuthToken() {
        // All three parts start non-null, so getters reading from them do not throw on a freshly
        // built token.
        member = new Member();
        token = new AuthGamebaseToken();
        ban = new BanInfo();
    }

    /**
     * 접근 토큰을 반환한다.
     */
    public String getAccessToken() {
        return token.accessToken;
    }

    /**
     * 접근 시크릿 토큰을 반환한다.
     */
    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    /**
     * 이 사용자의 앱ID를 반환한다.
     */
    public String getAppId() {
        return member.appId;
    }

    /**
     * 이 계정에 매핑된 IdP 코드 리스트를 반환한다
     */
    public List<String> getAuthMappingInfoKeyList() {
        // Returns null, not an empty list, when there are no mappings. Otherwise it returns one
        // IdP code per entry, in list order, with duplicates kept.
        List<String> authMappingKeyList = null;

        List<AuthMappingInfo> authList = member.authList;
        if (authList == null || authList.size() == 0) {
            return null;
        }

        authMappingKeyList = new ArrayList<String>();

        for (AuthMappingInfo authMappingInfo : authList) {
            authMappingKeyList.add(authMappingInfo.getIdPCode());
        }

        return authMappingKeyList;
    }

    /**
     * 이 계정에 매핑된 정보 리스트를 반환한다
     */
    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        // Returns the stored list itself, so changes made through it change this token.
        return member.authList;
    }

    /**
     * 강제매핑 티켓을 반환한다
     */
    public ForcingMappingTicket getAuthMappingTicket() {
        ForcingMappingTicket forcingMappingTicket = null;
        try {
            forcingMappingTicket = member.forcingMappingTicket;
        } catch (Exception e) {
        }
        return forcingMappingTicket;
    }

    /**
     * 이 계정에 매핑된 IdP에 따른 userID를 반환한다
     *
     * @param authMappingKey 찾을 IdP 코드
     */
    public String getAuthMappingUserId(String authMappingKey) {
        // authMappingKey must not be null. Codes match ignoring case, and the first match wins.
        List<AuthMappingInfo> authList = member.authList;
        if (authList == null || authList.size() == 0) {
            return null;
        }

        for (AuthMappingInfo authMappingInfo : authList) {
            if (authMappingKey.equalsIgnoreCase(authMappingInfo.getIdPCode())) {
                return authMappingInfo.getUserId();
            }
        }
        return null;
    }

    /**
     * 밴 정보를 반환한다.
     */
    public BanInfo getBanInfo() {
        return ban;
    }

    /**
     * Gamebase 토큰을 반환한다.
     */
    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    /**
     * 마지막 로그인한 일시를 반환한다.
     */
    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    /**
     * 사용자가 가입한 일시를 반환한다.
     */
    public long getRegDate() {
        return member.regDate;
    }

    /**
     * 사용자 ID를 반환한다.
     */
    public String getUserId() {
        return member.userId;
    }

    public String getValid() {
        return member.valid;
    }

    /**
     * 이 계정에 매핑된 정보 리스트를 지정한다.
     *
     * @param authInfoList 지정할 IdP 정보
     */
    public void setAuthMappingList(List<AuthMappingInfo> authInfoList) {
        member.authList = authInfoList;
    }

    /**
     * Gamebase 토큰을 지정한다.
     *
     * @param gamebaseToken Gamebase 토큰
     */
    public void setGamebaseToken(@NonNull AuthGamebaseToken gamebaseToken) {
        // Later getAccessToken and getAccessTokenSecret calls read from the new token.
        token = gamebaseToken;
    }
}
