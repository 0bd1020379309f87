package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

public class LaunchingStatus extends ValueObject {
    /**
     * 정상 서비스
     */
    public static final int IN_SERVICE = 200;

    /**
     * 서비스 가능, 추천 업데이트
     */
    public static final int RECOMMEND_UPDATE = 201;

    /**
     * QA화이트리스트(플레이가능)
     */
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;

    /**
     * 인앱 테스트
     */
    public static final int IN_TEST = 203;

    /**
     * 신규 인앱 심사
     */
    public static final int IN_REVIEW = 204;

    /**
     * 차단된 사용자
     */
    public static final int BLOCKED_USER = 301;

    /**
     * 클라이언트 구버전
     */
    public static final int REQUIRE_UPDATE = 300;

    /**
     * 서비스 종료
     */
    public static final int TERMINATED_SERVICE = 302;

    /**
     * 점검중(서비스에서 앱별 사용하는 기능 단위의 점검)
     */
    public static final int INSPECTING_SERVICE = 303;

    /**
     * 점검중(전체 서비스 대상의 점검)
     */
    public static final int INSPECTING_ALL_SERVICES = 304;

    /**
     * 서버 에러
     */
    public static final int INTERNAL_SERVER_ERROR = 500;

    /** 런칭 상태 값 */
    int code;
    /** 런칭 상태 메시지 */
    String message;

    /**
     * Package-private constructor. code stays 0 until set, and 0 is neither playable nor
     * inspecting.
     */
    LaunchingStatus() {
    }

    /**
     * TC 런칭의 응답 코드를 반환한다.
     *
     * @return TC 런칭 응답 코드
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any 2xx code counts as playable, including IN_TEST and IN_REVIEW. 3xx codes and 500 do not.
     */
    @Deprecated
    public boolean isPlayable() {
        // 200 ~ 299 사이의 값은 플레이 가능 상태를 표현한다.
        return (code >= 200 && code < 300);
    }

    /**
     * True only for 303 and 304. Other 3xx codes, such as BLOCKED_USER, are not treated as
     * inspection.
     */
    public boolean isInspectingService() {
        switch (code) {
            case INSPECTING_SERVICE:
            case INSPECTING_ALL_SERVICES:
                return true;

            default:
                return false;
        }
    }
}
