package com.pridalio.android.gamebase.launching.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * 런칭 정보 업데이트 리스너 클래스
 */
public interface LaunchingInfoListener {
    /**
     * 런칭 정보가 업데이트되면 호출되는 메서드
     * @param launchingInfo 업데이트된 {@link LaunchingInfo}
     */
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
