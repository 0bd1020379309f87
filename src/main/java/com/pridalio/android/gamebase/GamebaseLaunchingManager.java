/*
 * Singleton that runs the game launch flow on top of a LaunchingManager and passes its updates on
 * to the rest of the SDK. initialize must run first: it builds the controller with this object as
 * its config and as both update listeners. startLaunching, requestLaunchingStatus and the
 * lifecycle callbacks all use that controller. On a successful start, the flow registers for
 * foreground and background events, shows a sandbox toast when needed, then the notice popup if
 * there is one, then the status popup. Info updates go to the registered LaunchingInfoListeners,
 * and status updates are published to the observer manager under "launching". The time of the last
 * notice check is kept in memory and in preferences.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingConfig;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.popup.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.popup.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseLaunchingManager implements ActivityLifecycleTracker.ForegroundListener, LaunchingConfig,
               LaunchingStatusUpdateListener, LaunchingInfoListener {

    /**
     * Set by initialize. When false, the status popup is skipped and its callback runs at once.
     */
    private boolean showLaunchingPopup;

    /**
     * The JVM creates the single instance once, the first time getInstance loads this holder
     * class.
     */
    private static class LaunchingManagerHolder {
        private static final GamebaseLaunchingManager instance = new GamebaseLaunchingManager();
    }

    /**
     * Null until initialize runs. Each later initialize stops the old controller and replaces it.
     */
    private LaunchingManager launchingController;

    /**
     * Copy-on-write set: the notify loop walks a snapshot, so listeners can be added or removed
     * during a notification. Adding the same listener twice keeps one entry.
     */
    private Set<LaunchingInfoListener> launchingListeners = new CopyOnWriteArraySet<>();
    private final LaunchingStatusPopup popupManager = new LaunchingStatusPopup();
    private final NoticePopup noticeManager = new NoticePopup();
    /**
     * Loaded once in the constructor. It is 0 when no time has ever been saved.
     */
    private long lastCheckedNoticeTime;

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong("launching_last_checked_notice_time", 0L);
    }

    private void saveLastCheckedNoticeTime(long timeStamp) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", timeStamp);
    }

    /**
     * Writes both the field and preferences, so the value survives restarts while
     * getLastCheckedNoticeTime reads only memory.
     */
    private void updateLastCheckedNoticeTime(long noticeCheckedTime) {
        lastCheckedNoticeTime = noticeCheckedTime;
        saveLastCheckedNoticeTime(noticeCheckedTime);
    }

    private GamebaseLaunchingManager() {
        lastCheckedNoticeTime = loadLastCheckedNoticeTime();
    }

    public static GamebaseLaunchingManager getInstance() {
        return LaunchingManagerHolder.instance;
    }

    /**
     * Returns null whenever no launching info is available, for example before initialize.
     */
    String getAppKey(@NonNull String key) {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getAppKey(key);
        }
        return null;
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");
        // Restarts the controller on return to the foreground; onEnterBackground stops it. This
        // only happens once startLaunching has succeeded and registered this object.
        launchingController.start(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        popupManager.onActivityResult(requestCode, resultCode, data);
        noticeManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On error the caller's callback gets the data and the exception directly, with no popups and
     * no lifecycle registration. On success the callback runs only after the notice popup closes,
     * or at once when there is no notice. The status popup is shown with a null callback, so the
     * caller is not kept waiting for it to close.
     */
    void startLaunching(@NonNull final Activity activity,
                               @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("GamebaseLaunching", "startLaunching()");

        launchingController.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo data, GamebaseException exception) {
                if (null != exception) {
                    if (null != callback) {
                        callback.onCallback(data, exception);
                    }
                    return;
                }
                // The tracker stores listeners in a HashSet, so repeated successful launches keep
                // a single registration.
                GamebaseLifecycleTracker.getInstance().addListener(GamebaseLaunchingManager.this);

                if (isSandbox()) {
                    String sandbox = "Sandbox environment...";

                    SimpleToast.showToast(activity, sandbox, 0);
                }
                // Chains the rest of the flow after the notice closes: first the status popup,
                // then the caller's callback.
                final NoticePopup.NoticePopupListener noticeListener = new NoticePopup.NoticePopupListener() {
                    @Override
                    public void onClosed() {
                        showLaunchingStatusPopup(activity, data, null);

                        if (null != callback) {
                            callback.onCallback(data, null);
                        }
                    }
                };
                showNoticeIfNeeded(activity, data, noticeListener);
            }
        });
    }

    /**
     * With no notice info the listener fires synchronously and the flow goes on without a popup.
     * The check time is recorded when the notice is shown, not when it closes.
     */
    private void showNoticeIfNeeded(@NonNull final Activity activity,
                                    @NonNull final LaunchingInfo data,
                                    @Nullable final NoticePopup.NoticePopupListener listener) {
        if (!data.hasNoticeInfo()) {
            if (null != listener) {
                listener.onClosed();
            }
            return;
        }

        updateLastCheckedNoticeTime(System.currentTimeMillis());
        noticeManager.show(activity, data.getNoticeInfo(), listener);
    }

    /**
     * When the popup is disabled the callback runs at once. Otherwise, on each close the latest
     * info is read again from the controller. If its status code is not a success, the popup is
     * reopened on a later turn of this thread's looper. This repeats until a success status
     * appears. Reopened popups get a null callback, so the original callback fires only after the
     * first close.
     */
    private void showLaunchingStatusPopup(@NonNull final Activity activity,
                                          @NonNull final LaunchingInfo data,
                                          @Nullable final LaunchingStatusPopup.PopupCallback callback) {
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");

        if (!showLaunchingPopup) {
            if (null != callback) {
                callback.onClosed();
            }
            return;
        }

        popupManager.show(activity, data, new LaunchingStatusPopup.PopupCallback() {
            @Override
            public void onClosed() {
                Logger.v("GamebaseLaunching", "Launching status popup closed.");
                final LaunchingInfo recentLaunchingInfo = launchingController.getLaunchingInfo();

                if (!GamebaseCore.isSuccessStatus(recentLaunchingInfo.getStatus().getCode())) {
                    // Reopen the popup on the next main-loop turn while the status is not a success.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, recentLaunchingInfo, null);
                        }
                    });
                }

                if (null != callback) {
                    callback.onClosed();
                }
            }
        });
    }

    /**
     * While the cached info has not expired, the cached status is returned. Otherwise the
     * controller refreshes the status and reports through the callback. With a null callback and
     * fresh data, nothing happens.
     */
    void requestLaunchingStatus(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");

        if (!launchingController.isExpired()) {
            if (null != callback) {
                callback.onCallback(getLaunchingStatus(), null);
            }
        } else {
            launchingController.updateLaunchingStatus(callback);
        }
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        // Status changes go only to the observer manager. Info updates, below, go to the
        // registered listeners.
        notifyLaunchingStatusChanged(launchingStatus);
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdate(launchingInfo);
    }

    public void addLaunchingListener(LaunchingInfoListener launchingListener) {
        if (launchingListener != null) {
            launchingListeners.add(launchingListener);
        }
    }

    public void addLaunchingListeners(List<LaunchingInfoListener> launchingListeners) {
        if (launchingListeners != null) {
            this.launchingListeners.addAll(launchingListeners);
        }
    }

    /**
     * Stopping the previous controller first keeps two controllers from running side by side after
     * a re-initialize.
     */
    void initialize(boolean showPopup) {
        Logger.d("GamebaseLaunching", "initialize()");

        if (launchingController != null) {
            launchingController.stop();
        }

        launchingController = new LaunchingManager(
                GamebaseCore.getInstance().getScheduler(),
                120000L, 30000L, this, this);
        launchingController.setConfig(this);

        this.showLaunchingPopup = showPopup;
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");
        // Pauses the controller until the next foreground event.
        launchingController.stop();
    }

    public void removeLaunchingListener(LaunchingInfoListener launchingListener) {
        launchingListeners.remove(launchingListener);
    }

    public void clearLaunchingListeners() {
        launchingListeners.clear();
    }

    /**
     * Expires the controller rather than stopping it. Before initialize this does nothing.
     */
    public void stopUpdates() {
        if (launchingController != null) {
            launchingController.expire();
        }
    }

    /**
     * Before initialize, this logs an error and returns null. The message depends on whether the
     * core SDK itself is initialized.
     */
    LaunchingInfo getLaunchingInfo() {
        LaunchingInfo retLaunchingInfo = null;
        if (launchingController == null) {
            String message = GamebaseCore.getInstance().isInitialized()
                    ? "The GamebaseLaunching must be initialized before calling getLaunchingInfo"
                    : "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            Logger.e("GamebaseLaunching", message);
        } else {
            retLaunchingInfo = launchingController.getLaunchingInfo();
        }
        return retLaunchingInfo;
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            return info.getStatus();
        }
        return null;
    }

    /**
     * Returns 0 when no status is available.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        if (null != status) {
            return status.getCode();
        }
        return 0;
    }

    /**
     * An exception from one listener is logged and skipped, so the remaining listeners are still
     * notified.
     */
    private void notifyLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        for (LaunchingInfoListener listener : launchingListeners) {
            try {
                listener.onLaunchingInfoUpdate(launchingInfo);

            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping " +
                        "for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    /**
     * launchingStatus must not be null. Its code and message are copied into ObserverData of type
     * "launching".
     */
    private void notifyLaunchingStatusChanged(LaunchingStatus launchingStatus) {
        Logger.d("GamebaseLaunching", "onChangedLaunchingStatus()");

        ObserverData data = new ObserverData.Builder("launching")
                .setCode(launchingStatus.getCode())
                .setMessage(launchingStatus.getMessage())
                .build();
        GamebaseObserverManager.getInstance().publishData(data);
    }

    /**
     * Return true if Sandbox mode, otherwise false.
     * @return sandbox mode or not.
     */
    boolean isSandbox() {

        // Throws instead of returning false when no info is available. The comparison ignores
        // case, so "sandbox" also counts.
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        if (null == launchingInfo) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }
        return "SANDBOX".equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }

    /**
     * Part of LaunchingConfig; it is the value the controller reads.
     */
    @Override
    public long getLastCheckedNoticeTime() {
        return lastCheckedNoticeTime;
    }

    @Override
    public String getStoreUrl() {
        return GamebaseAuth.getInstance().getAccessToken();
    }

    @Override
    public String getServerUrl() {
        return GamebaseAuth.getInstance().getUserId();
    }
}
