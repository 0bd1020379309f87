package com.pridalio.android.gamebase.base.debug;

/**
 * Told each time the SDK's debug mode is set.
 */
public interface DebugModeListener {
    void onDebugModeChanged(boolean isDebugMode);
}
