/*
 * Sends periodic heartbeat requests for the logged-in user. initialize must run first: it supplies
 * the request sender, scheduler and observer manager, and registers this object for foreground and
 * background events. onAuthTokenChanged supplies the token and client id and starts or stops the
 * cycle. start sends one request at once if the last one is more than 120 s old, then schedules a
 * fixed-rate task that the background event cancels. Two specific server result codes become
 * heartbeat ObserverData for the observer manager and for InitResultListener entries.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.auth.callback.AuthCallbackAdapter;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.heartbeat.HeartbeatRequest;
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener;
import com.pridalio.android.gamebase.internal.listeners.InitResultListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 사용자의 세션이 만료되지 않도록 주기적으로 요청을 수행하는 클래스.
 *
 * 게임이 포그라운드에 있을 때만, 120초마다 서버에 요청을 보내서 사용자의 세션을 살린다.
 * 이때 특정 에러가 발생되면, 등록된 옵저버에게 에러내용을 알려준다.
 */
public final class GamebaseHeartbeat extends BaseLaunchingInfoListener
        implements AuthCallbackAdapter, ActivityLifecycleTracker.ForegroundListener {

    /**
     * authToken and clientId are written together under the instance lock in onAuthTokenChanged
     * and read together under it in requestHeartbeat, so a request never pairs a new token with an
     * old client id.
     */
    private AuthToken authToken;
    private String clientId;
    /**
     * Holds the wall-clock time in ms of the last request sent. It is reset to 0 by initialize, so
     * the first start after that always counts as expired and sends at once.
     */
    private long lastHeartbeatTime;

    private ScheduledExecutorService scheduler;
    /**
     * This is non-null exactly while a repeating task is scheduled. isScheduled depends on that,
     * which is why stopSchedule sets it to null after cancelling.
     */
    private ScheduledFuture scheduledFuture;

    private GamebaseWebSocketManager heartbeatRequester;
    private GamebaseObserverManager heartbeatSettings;
    /**
     * Only entries that also implement InitResultListener receive heartbeat observer data; other
     * entries are stored but not called by this class.
     */
    private CopyOnWriteArraySet<CoreDataListener> listeners = new CopyOnWriteArraySet<>();

    private GamebaseHeartbeat() {
    }

    /**
     * In the holder idiom the instance is created on the first getInstance call, and class
     * initialization guarantees a single instance even with concurrent first calls.
     */
    private static class InstanceHolder {
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    public static GamebaseHeartbeat getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(CoreDataListener t) {
        listeners.add(t);
    }

    public void initialize(
            GamebaseWebSocketManager heartbeatRequester,
            ScheduledExecutorService scheduler,
            GamebaseObserverManager heartbeatSettings
    ) {
        Logger.d("GamebaseHeartbeat", "initialize()");
        this.heartbeatRequester = heartbeatRequester;
        this.scheduler = scheduler;
        this.heartbeatSettings = heartbeatSettings;

        // Resetting the time and cancelling any old task lets initialize be called again; the next
        // start then sends a request immediately.
        lastHeartbeatTime = 0L;
        if (isScheduled()) {
            stop();
        }

        GamebaseLifecycleTracker.getInstance().addListener(this);
    }

    private boolean isScheduled() {
        return scheduledFuture != null;
    }

    public void start() {
        Logger.d("GamebaseHeartbeat", "start()");
        // A running schedule makes start do nothing, so repeated foreground or token events
        // neither stack tasks nor send extra requests.
        if (!isScheduled()) {
            if (!isLoggedIn()) {
                Logger.d("GamebaseHeartbeat", "Login is required.");
            } else {
                // Example: last request at t=0 and foreground again at t=150 s. Since 150 s > 120
                // s, one request goes out now and the next at t=270 s. If instead start runs at
                // t=60 s, nothing is sent now and the first scheduled request comes at t=180 s.
                if (isHeartbeatExpired()) {
                    requestHeartbeat();
                }

                startSchedule();
            }
        }
    }

    public void stop() {
        Logger.d("GamebaseHeartbeat", "stop()");
        stopSchedule();
    }

    public void removeListener(CoreDataListener t) {
        listeners.remove(t);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    private void startSchedule() {
        Logger.d("GamebaseHeartbeat", "startSchedule()");
        // The first run waits a full period because start has already sent the immediate request
        // if one was due.
        scheduledFuture = scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        onHeartbeat();
                    }
                }, 120000L, // initial delay
                120000L, // period
                TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d("GamebaseHeartbeat", "stopSchedule()");
        if (scheduledFuture != null) {
            // cancel(false) does not interrupt a run already in progress; it only prevents later
            // runs.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    private void onHeartbeat() {
        Logger.d("GamebaseHeartbeat", "onHeartbeat()");
        requestHeartbeat();
    }

    private void requestHeartbeat() {
        Logger.d("GamebaseHeartbeat", "requestHeartbeat()");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(@NonNull LaunchingResult lastResult, @Nullable ServerResponse response, @Nullable GamebaseException exception) {
                GamebaseHeartbeat.this.handleHeartbeatResponse(response, exception);
            }
        };

        // Throws NullPointerException if no token has arrived yet. start checks isLoggedIn before
        // getting here.
        final AuthToken token;
        final String currentClientId;
        synchronized (this) {
            token = authToken;
            currentClientId = clientId;
        }
        String userId = token.getUserId();
        String accessToken = token.getAccessToken();

        // If the user id or access token is null, or the client id is missing, the request is
        // skipped and lastHeartbeatTime is not updated, so the next start counts as expired again.
        if (userId == null || accessToken == null || currentClientId == null) {
            Logger.d("GamebaseHeartbeat", "Login is required.");
            return;
        }

        HeartbeatRequest request = new HeartbeatRequest(userId, accessToken, currentClientId);
        heartbeatRequester.request(request, callback);
        // The time is stamped when the request is sent, not when it succeeds, so a failed
        // heartbeat still delays the next immediate one.
        lastHeartbeatTime = System.currentTimeMillis();
    }

    private void handleHeartbeatResponse(ServerResponse response, GamebaseException error) {
        // Socket errors are only logged at verbose level and never reach observers.
        if (error != null) {
            Logger.v("GamebaseHeartbeat", "Request heartbeat socket error: " +  Log.getStackTraceString(error));
        } else {
            // When there is no error, a response is required, and Preconditions checks that it is
            // present.
            Preconditions.checkNotNull(response, "response");
            if (response.isSuccessful()) {
                Logger.v("GamebaseHeartbeat", "Request heartbeat successful.");
            } else {
                Logger.v("GamebaseHeartbeat", "Request heartbeat failed (" + response.getJson() + ")");
            }

            // Server result codes that are passed on to observers.
            int errorCode = -1;
            // Only these two result codes are forwarded, whether or not isSuccessful is true. Any
            // other code leaves errorCode at -1, and nothing is published.
            switch (response.getResultCode()) {
                case -4010204:
                    errorCode = 6;
                    break;
                case -4010205:
                    errorCode = 7;
            }

            if (errorCode != -1) {
                final ObserverData observerData = new ObserverData.Builder("heartbeat").setCode(errorCode).build();

                // The same ObserverData goes first to the observer manager and then to the local
                // listeners.
                heartbeatSettings.publishData(observerData);

                notifyObservers(observerData);
            }
        }
    }

    private void notifyObservers(@NonNull ObserverData data) {
        for (CoreDataListener l : listeners) {
            if (l instanceof InitResultListener) {
                ((InitResultListener) l).onObserverData(data);
            }
        }
    }

    private boolean isHeartbeatExpired() {
        return System.currentTimeMillis() - lastHeartbeatTime > 120000L;
    }

    private boolean isLoggedIn() {
        // Checks only the token fields, not clientId; a null client id is caught later in
        // requestHeartbeat, which then skips the request.
        return authToken != null && authToken.getUserId() != null && authToken.getAccessToken() != null;
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseHeartbeat", "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseHeartbeat", "onEnterBackground()");
        stop();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {

    }

    @Override
    public void onAuthTokenChanged(@NonNull AuthToken authToken, @Nullable String clientId) {
        synchronized (this) {
            this.authToken = authToken;
            this.clientId = clientId;
        }

        // A token with both an access token and a user id, plus a client id, starts the cycle;
        // anything else stops it.
        if (this.authToken.getAccessToken() != null && this.authToken.getUserId() != null && this.clientId != null) {
            start();
        } else {
            stop();
        }
    }
}
