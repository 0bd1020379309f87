package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * 푸시 연동을 위한 runtime 처리와 관련된 interface 를 정의하고 있습니다.
 * <p>
 * 푸시 처리와 관련된 Adapter 는 해당 interface 를 구현해야 합니다.
 *
 */
public interface Pushable {
    /**
     * 푸시를 초기화합니다.
     */
    void init();

    /**
     * 에러가 발생했을 때, 호출되는 listener 입니다.
     */
    interface ErrorListener {
        /**
         * Every listener below extends this one, so each of them reports failure through onError
         * rather than through its success callback.
         */
        void onError(GamebaseException exception);
    }

    /**
     * 푸시 토큰 등록 결과 리스너입니다.
     * <p>
     * 서버로 토큰등록 요청 후 콜백되는 인터페이스입니다.
     */
    interface CompletionListener extends ErrorListener {
        /**
         * 푸시 토큰 등록 결과 리스너입니다. (성공)
         */
        void onComplete();
    }

    /**
     * 푸시의 상태가 변경되면 호출 되는 listener 입니다.
     */
    interface StatusListener extends ErrorListener {
        /**
         * 푸시 상태를 전달받습니다.
         */
        void onStatusChanged(boolean isPushOn, boolean isAdOn);
    }

    /**
     * 푸시 구성값 조회 리스너입니다.
     */
    interface ConfigurationListener extends ErrorListener {
        /**
         * @param configuration 푸시 구성값
         */
        void onConfiguration(PushConfiguration configuration);
    }

    /**
     * 푸시 토큰 등록 요청
     * <br>
     * 토큰이 유효한 경우 서버에서 토큰을 등록합니다.
     *
     * @param params   필요한 파라메터값. Key,Value 형태로 적용.
     * @param listener 토큰등록 결과 리스너
     */
    void registerPush(@NonNull Map<String, Object> params, @NonNull CompletionListener listener);

    /**
     * 푸시 구성값 조회를 서버에 요청합니다.
     *
     * @param params   필요한 파라메터값. Key,Value 형태로 적용.
     * @param listener 푸시 구성값 조회 결과 리스너
     */
    void queryPush(@NonNull Map<String, Object> params, @NonNull ConfigurationListener listener);
}
