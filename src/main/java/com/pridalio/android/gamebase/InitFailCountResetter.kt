package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.PreferencesUtil

/**
 * 초기화 연속 실패 카운트 의 리셋관련 담당 객체
 */
internal object InitFailCountResetter {
    /**
     * Writes 0 rather than removing the key, which is the same key checkInitFailCount reads.
     */
    fun resetInitFailCount() {
        PreferencesUtil.putEncryptedInt(
            "init_failed_initialize_count",
            0
        )
    }
}
