/*
 * Holds the SDK-wide debug flag, copies every change into the GamebaseSystemInfo singleton, and
 * then passes it to the registered DebugModeListener objects. The constructor runs setDebugMode
 * with the default, so system info reports false from the start; the listener set is still empty
 * at that point. Launching-info updates are ignored.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.debug.DebugModeListener;
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

final class DebugModeController extends BaseLaunchingInfoListener {
    public static final boolean DEFAULT_DEBUG_MODE = false;
    private final AtomicBoolean debugMode = new AtomicBoolean(false);
    /**
     * A copy-on-write set drops duplicates and lets notifyListeners iterate a snapshot, so a
     * listener may add or remove listeners inside its callback.
     */
    private final Set<DebugModeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * GamebaseSDK 디버그 모드를 설정한다.
     * 디버그 모드가 설정될 때, {@link GamebaseSystemInfo}에도 적용된다.
     *
     * @param debugMode 디버그 모드 적용 여부
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode.set(debugMode);
        GamebaseSystemInfo.getInstance().setDebugMode(debugMode);

        // Listeners are called on every set, even when the value did not change.
        notifyListeners(debugMode);
    }

    public DebugModeController() {
        // 디폴트 디버그 모드를 설정한다.
        setDebugMode(DEFAULT_DEBUG_MODE);
    }

    public boolean isDebugMode() {
        return debugMode.get();
    }

    public void addListener(@NonNull final DebugModeListener listener) {
        // This null check covers callers that ignore the @NonNull hint; a null listener is quietly
        // skipped rather than stored.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull final DebugModeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public void notifyListeners(final boolean isDebugMode) {
        for (final DebugModeListener listener : listeners) {
            listener.onDebugModeChanged(isDebugMode);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Nothing to do.
    }
}
