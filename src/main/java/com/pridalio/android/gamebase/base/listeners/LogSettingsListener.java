package com.pridalio.android.gamebase.base.listeners;

import com.pridalio.android.gamebase.base.debug.DebugModeListener;

/**
 * A debug-mode listener that turns the debug mode into whether logging is enabled.
 */
public interface LogSettingsListener extends DebugModeListener {
    void setEnableLog(boolean enableLog);

    @Override
    default void onDebugModeChanged(boolean isDebugMode) {
        setEnableLog(isDebugMode);
    }
}
