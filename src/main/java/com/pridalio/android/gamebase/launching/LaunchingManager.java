package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Caches the latest LaunchingInfo together with its fetch time. It also relays status changes from
 * the scheduler to the real-time status listener.
 */
public class LaunchingManager implements LaunchingStatusUpdateListener {
    private final LaunchingClient client = new LaunchingClient();
    private final LaunchingScheduler scheduler;

    private final long refreshIntervalMillis;
    private long lastUpdateTime;  // in millis

    private LaunchingInfo launchingInfo;
    private LaunchingStatusUpdateListener statusListener;
    private LaunchingInfoListener infoListener;

    /**
     * Creates LaunchingManager.
     *
     * @param executor executor service for scheduler
     * @param statusCheckIntervalMillis interval of launching status checks
     * @param refreshIntervalMillis launching information refresh interval
     * @param realTimeStatusListener real time launching status listener
     * @param infoListener launching information listener
     */
    public LaunchingManager(@NonNull ScheduledExecutorService executor, long statusCheckIntervalMillis,
            long refreshIntervalMillis,
                            @NonNull LaunchingStatusUpdateListener realTimeStatusListener,
                            @NonNull LaunchingInfoListener infoListener) {
        // The manager registers itself as the scheduler's listener, so every polled status arrives
        // at onUpdate.
        scheduler = new LaunchingScheduler(client, executor, statusCheckIntervalMillis);
        scheduler.setListener(this);

        this.refreshIntervalMillis = refreshIntervalMillis;
        statusListener = realTimeStatusListener;
        this.infoListener = infoListener;
    }

    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");

        //런칭정보가 갱신됨을 알린다.
        if (infoListener != null) {
            infoListener.onLaunchingInfoUpdate(launchingInfo);
        }

        if (this.launchingInfo == null) {
            this.launchingInfo = launchingInfo;
            lastUpdateTime = System.currentTimeMillis();
            return;
        }

        this.launchingInfo = launchingInfo;
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Requires cached launchingInfo. The timestamp is reset even when the code is unchanged, so
     * each status reply postpones the next full refresh.
     */
    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus status) {
        Logger.d("LaunchingManager", "onUpdateLaunchingStatus()");
        int prevStatusCode = launchingInfo.getStatus().getCode();
        lastUpdateTime = System.currentTimeMillis();
        // A changed code triggers a full re-fetch. The listener is told at once, before that
        // re-fetch replies.
        if (prevStatusCode == status.getCode()) {
            return;
        }

        //런칭정보를 새로 갱신한다.
        updateLaunchingInfo(null);

        //업데이트된 서버상태 리스너로 전달해준다.
        statusListener.onUpdate(status);
    }

    /**
     * Stops launching status check scheduler.
     */
    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        scheduler.stop();
    }

    /**
     * Requests fresh launching information and starts launching status checks.
     *
     * @param callback launching information request callback
     */
    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");
        // The scheduler starts after the first reply, even a failed one. The isScheduled check
        // prevents a second schedule.
        GamebaseDataCallback requestLaunchingInfoCallback =
                new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                        if (!scheduler.isScheduled()) {
                            scheduler.start();
                        }

                        if (callback != null) {
                            callback.onCallback(launchingInfo, error);
                        }
                    }
                };

        // Unexpired cached info is handed back without a network request.
        if (isExpired()) {
            updateLaunchingInfo(requestLaunchingInfoCallback);
        } else {
            requestLaunchingInfoCallback.onCallback(launchingInfo, null);
        }
    }

    /**
     * Sets launching config.
     *
     * @param config the launching config to set
     */
    public void setConfig(@NonNull LaunchingConfig config) {
        client.setConfig(config);
    }

    /**
     * Returns launching information.
     *
     * @return launching information
     */
    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    /**
     * 런칭정보를 갱신하는 함수
     * 런칭정보가 결과로 돌아왔을때 콜백을 호출한다
     *
     * @param callback the final callback for launching information update
     */
    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");
        GamebaseDataCallback requestLaunchingInfoCallback =
                new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                        // Only successful replies update the cache, but the caller's callback also
                        // receives errors.
                        if (error == null) {
                            onUpdateLaunchingInfo(launchingInfo);
                        }

                        if (callback != null) {
                            callback.onCallback(launchingInfo, error);
                        }
                    }
                };

        client.requestGetLaunching(requestLaunchingInfoCallback);
    }

    /**
     * Requests launching status only.
     *
     * @param callback the final callback for launching status request
     */
    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "updateLaunchingStatus()");
        GamebaseDataCallback requestLaunchingStatusCallback =
                new GamebaseDataCallback<LaunchingStatus>() {
                    @Override
                    public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                        if (error == null && launchingInfo != null) {
                            onUpdateLaunchingStatus(launchingStatus);
                        }

                        if (callback != null) {
                            callback.onCallback(launchingStatus, error);
                        }
                    }
                };

        client.requestGetLaunchingStatus(requestLaunchingStatusCallback);
    }

    /**
     * Returns true if there is no launching information yet or if
     * *refreshIntervalMillis* is past since previously retrieved
     * launching information.
     *
     * @return true if information is expired, false otherwise
     */
    public boolean isExpired() {
        // The check is strictly greater than. With a 60000 ms interval and a fetch at 1000, the
        // info is still fresh at 61000 and expired at 61001.
        return launchingInfo == null ||
                (System.currentTimeMillis() - lastUpdateTime) > refreshIntervalMillis;
    }

    /**
     * Sets current launching information as an expired state.
     */
    public void expire() {
        // With the time at 0, the elapsed time equals the current epoch millis, which exceeds any
        // realistic interval.
        lastUpdateTime = 0;
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        // Status updates that arrive before the first info fetch are dropped.
        if (launchingInfo != null) {
            onUpdateLaunchingStatus(launchingStatus);
        }
    }
}
