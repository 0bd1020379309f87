package com.pridalio.android.gamebase.push.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration

/**
 * 푸시 설정 조회 콜백 인터페이스.
 * 
 * 푸시 설정 정보를 조회한 후 호출되는 콜백을 정의합니다.
 * 
 * \~korean
 * 푸시 설정 조회 콜백 인터페이스.
 * 
 * 푸시 설정 정보를 조회한 후 호출되는 콜백을 정의합니다.
 * 
 */
interface PushConfigurationCallback : PushCallbackBase {

    /**
     * 게임베이스 푸시 설정 정보 획득이 완료되었을 때 호출됩니다.
     * 
     * \~english
     * This delivers the loaded information on completion of requesting configuration of Push service.
     * 
     * @param value string value, may be null
     * @param pushConfiguration [PushConfiguration] instance
     * @param exception exception, may be null
     * 
     * \~korean
     * 게임베이스 푸시 설정 정보 획득이 완료되었을 때 호출됩니다.
     * 
     * @param value 문자열 값, null일 수 있음
     * @param pushConfiguration [PushConfiguration] 인스턴스
     * @param exception exception, null일 수 있음
     * 
     */
    fun onPushConfigured(value: String?, pushConfiguration: PushConfiguration, exception: GamebaseException?)

}
