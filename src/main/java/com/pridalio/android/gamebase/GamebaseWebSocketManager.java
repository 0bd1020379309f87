/*
 * Singleton around a WebSocketClient that adds a timeout and retries to requests and turns
 * server-sent messages into ServerPushData. initialize must run first: it builds the client from
 * the URL and picks the executor. request starts a timer for each transaction and sends. A failed
 * send is retried on the executor after 500 ms while the request allows it. The final response and
 * the timer race to remove the transaction's entry from pendingTimers, and only the winner calls
 * back, so the callback runs at most once.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.LaunchingCallback;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;
import com.pridalio.android.gamebase.response.WebSocketClient;
import com.pridalio.android.gamebase.response.WebSocketRequest;
import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GamebaseWebSocketManager {

	private WebSocketClient webSocket;
	/**
	 * The timeout is counted from request and covers all retries. With a 500 ms retry delay,
	 * about 20 retries fit before it fires.
	 */
	private static long REQUEST_TIMEOUT_MS = 10 * 1000;
	/**
	 * Used for retries. It is either the service passed to initialize or a new pool of 4 threads.
	 */
	private ScheduledExecutorService executor;

	/**
	 * Keyed by transaction id. An entry means the callback has not been delivered yet. A repeated
	 * id replaces the earlier timer.
	 */
	private final Map<String, Timer> pendingTimers = new ConcurrentHashMap<>();

	public static GamebaseWebSocketManager getInstance() {
		return WebSocketManagerHolder.instance;
	}

	private static class WebSocketManagerHolder {
		private static final GamebaseWebSocketManager instance = new GamebaseWebSocketManager();
	}

	private GamebaseWebSocketManager() {
	}

	/**
	 * Runs sendRequest again with the same request object, so its retry count carries over between
	 * attempts.
	 */
	private ScheduledFuture scheduleRetry(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback, long delay) {
		return executor.schedule(new Runnable() {
			@Override
			public void run() {
				sendRequest(request, callback);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private void sendRequest(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback) {
		webSocket.send(request, new ResponseCallback() {

			@Override
			public void onResponse(@NonNull LaunchingResult launchingResult, @Nullable ServerResponse serverResponse, @Nullable GamebaseException exception) {

				// Only a failed attempt that can still retry is rescheduled; its result is not
				// passed to the caller.
				if (exception != null) {
					Logger.d("GamebaseWebSocket", "[" + launchingResult.getName() + "] Request failed");

					if (request.canRetry()) {
						request.increaseRetryCount();
						Logger.d("GamebaseWebSocket", "Request retry (" + request.getRetryCount() + ")");
						scheduleRetry(request, callback, 500);
						return;
					}
                }
				// ConcurrentHashMap.remove is atomic. If the timeout task already took the entry,
				// this returns null and the late response is dropped; for example, a response
				// arriving after 10 s is ignored.
				Timer timer = pendingTimers.remove(request.getTransactionId());
				if (timer != null) {

					if (timer != null) {
                        timer.cancel();
                    }

					if (callback != null) {
                        callback.onResponse(launchingResult, serverResponse, exception);
                    }
				}
			}
		});
	}

	public void connect(@Nullable LaunchingCallback callback) {
		Logger.d("GamebaseWebSocket", "connect()");

		if (webSocket != null) {
			webSocket.connect(callback);
		}
	}

	public void request(@NonNull final WebSocketRequest request, @Nullable final ResponseCallback callback) {
		Logger.d("GamebaseWebSocket", "request()");

		// Daemon timer, so it does not keep the process alive. Each request gets its own Timer
		// thread.
		Timer timer = new Timer(true);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The same remove-to-claim step as the response path, so only one of them calls
				// back.
				if (pendingTimers.remove(request.getTransactionId()) != null) {

					if (callback != null) {

						// A timeout reports the socket's current result, no server response, and a
						// SOCKET_RESPONSE_TIMEOUT error.
						callback.onResponse(
								webSocket.getResult(),
								null,
								GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebSocket", GamebaseError.SOCKET_RESPONSE_TIMEOUT)
						);
					}
				}
			}
		}, REQUEST_TIMEOUT_MS);

		// The entry is stored before sending, so even a very fast response finds it and cancels
		// the timer.
		pendingTimers.put(request.getTransactionId(), timer);

		sendRequest(request, callback);
	}

	/**
	 * Copies every push field from the response into ServerPushData. No filtering is done here;
	 * the server push manager decides what to do with it.
	 */
	public void onMessageReceived(ServerResponse serverResponse) {
		Logger.d("GamebaseWebSocket", "Message from server: " + serverResponse.getResultMessage());

		String sPushType = serverResponse.getServerPushType();
		String sPushVersion = serverResponse.getServerPushVersion();
		String sPushStamp = serverResponse.getServerPushStamp();
		String sPushResult = serverResponse.getResult();
		boolean bPushDisconnect = serverResponse.isServerPushDisconnect();
		boolean bPushStopHeartbeat = serverResponse.isServerPushStopHeartbeat();
		boolean bPushPopup = serverResponse.isServerPushPopup();
		boolean bPushLogout = serverResponse.isServerPushLogout();
		Map<String, Object> popupData = serverResponse.getPopup();
		String applyGuestData = serverResponse.getJson();

		ServerPushData serverPushData = new ServerPushData.Builder(sPushType, sPushStamp, sPushVersion, sPushResult)
				.setDisconnect(bPushDisconnect)
				.setStopHeartbeat(bPushStopHeartbeat)
				.setPopup(bPushPopup)
				.setLogout(bPushLogout)
				.setPopupData(popupData)
				.setJson(applyGuestData)
				.build();

		GamebaseServerPushEventManager.getInstance().onServerPushReceived(serverPushData);
	}

	/**
	 * A null executorService leads to a new ScheduledThreadPoolExecutor with 4 threads. Calling
	 * this again replaces the client.
	 */
	public void initialize(String url, @Nullable ScheduledExecutorService executorService) {
		webSocket = new WebSocketClient.Builder()
				.setUrl(url)
				.build();

		executor = executorService;

		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(4);
		}
	}

	public void disconnect() {
		Logger.i("GamebaseWebSocket", "[WebSocket] disconnect");

		if (webSocket != null) {
            webSocket.disconnect();
        }
	}

	/**
	 * Closes the socket after a request timed out; the next request opens a new one.
	 */
	public void reset() {
		Logger.i("GamebaseWebSocket", "[WebSocket] reset");

		if (webSocket != null) {
			webSocket.disconnect();
		}
	}

	/**
	 * Returns false and logs an error before initialize.
	 */
	public boolean isConnected() {

		if (webSocket == null) {
			Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.");
			return false;
		}

		return webSocket.isConnected();
	}

}
