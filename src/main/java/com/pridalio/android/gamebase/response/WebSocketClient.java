/*
 * Keeps one OkHttp WebSocket, with its state guarded by the instance lock: socket is set while
 * connecting or open, and connected turns true only in onOpen. connect queues callbacks until
 * onOpen or a close settles them. send connects first if needed, then records the callback under
 * the request's transaction id before it writes the frame. An incoming message completes the
 * matching pending callback or, with no match, goes to GamebaseWebSocketManager, and handleClosed
 * fails every waiting and pending callback with a socket error.
 */
package com.pridalio.android.gamebase.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.LaunchingCallback;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket to the gateway. Each request is a text frame (WebSocketRequest.toJsonString); the
 * answer carrying its transactionId goes to its callback, and any other message from the server
 * is a server push for GamebaseWebSocketManager. Sending while closed opens the socket first.
 */
public final class WebSocketClient {
    private static final String DOMAIN = "com.pridalio.android.gamebase.response.WebSocketClient";

    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * A concurrent map, because send adds entries and the listener, running on OkHttp's threads,
     * removes them without the instance lock.
     */
    private final Map<String, ResponseCallback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Guarded by the instance lock; holds the callbacks waiting for the socket to open.
     */
    private final List<LaunchingCallback> connectCallbacks = new ArrayList<>();
    private WebSocket socket;
    private volatile boolean connected;

    private WebSocketClient(String url) {
        this.url = url;
    }

    public void connect(@Nullable LaunchingCallback callback) {
        synchronized (this) {
            // While the socket is not open, the callback waits in the queue; a second connect
            // during an attempt only queues, because socket is already set and no new socket is
            // opened.
            if (!connected) {
                if (callback != null) {
                    connectCallbacks.add(callback);
                }
                if (socket == null) {
                    Logger.d("WebSocketClient", "connect to " + url);
                    socket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
                }
                return;
            }
        }
        // Already open: the callback runs at once, outside the lock, with no error.
        if (callback != null) {
            callback.onLaunchingResult(getResult(), null);
        }
    }

    public void send(@NonNull final WebSocketRequest request, @NonNull final ResponseCallback callback) {
        WebSocket current;
        synchronized (this) {
            // A socket that exists but has not opened counts as absent here, so the request takes
            // the connect path and waits.
            current = connected ? socket : null;
        }
        if (current == null) {
            connect(new LaunchingCallback() {
                @Override
                public void onLaunchingResult(LaunchingResult result, @Nullable GamebaseException error) {
                    if (error != null) {
                        callback.onResponse(result, null, error);
                    } else {
                        // After a successful connect, the request goes through send again; if the
                        // socket closed in the meantime, that call connects once more.
                        send(request, callback);
                    }
                }
            });
            return;
        }
        // Registered before sending so that an answer arriving immediately on the listener thread
        // finds its callback.
        pendingCallbacks.put(request.getTransactionId(), callback);
        // OkHttp's send returns false when the frame is not queued, for example after the socket
        // started closing; the entry is then removed so handleClosed does not fail it a second
        // time.
        if (!current.send(request.toJsonString())) {
            pendingCallbacks.remove(request.getTransactionId());
            callback.onResponse(getResult(), null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR));
        }
    }

    @NonNull
    public LaunchingResult getResult() {
        return new LaunchingResult(url);
    }

    public void disconnect() {
        WebSocket current;
        synchronized (this) {
            // The socket is cleared under the lock before close, so later events for the old
            // socket fail the identity checks in handleClosed and onOpen.
            current = socket;
            socket = null;
            connected = false;
        }
        if (current != null) {
            current.close(1000, "disconnect");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    private void handleClosed(WebSocket webSocket, @Nullable Throwable cause) {
        List<LaunchingCallback> waiting;
        synchronized (this) {
            // Events from a socket that has been replaced or dropped are ignored, so they cannot
            // reset the state of a newer connection.
            if (socket != webSocket) {
                return;
            }
            socket = null;
            connected = false;
            waiting = new ArrayList<>(connectCallbacks);
            connectCallbacks.clear();
        }
        // Callbacks run after the lock is released, from copies taken inside it, so a callback
        // that calls connect or send starts from a cleared state.
        for (LaunchingCallback callback : waiting) {
            callback.onLaunchingResult(getResult(), GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, cause));
        }
        // remove returns null if onMessage already took the entry, so these two paths never answer
        // the same callback twice.
        for (String transactionId : pendingCallbacks.keySet()) {
            ResponseCallback callback = pendingCallbacks.remove(transactionId);
            if (callback != null) {
                callback.onResponse(getResult(), null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, cause));
            }
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            List<LaunchingCallback> waiting;
            synchronized (WebSocketClient.this) {
                if (socket != webSocket) {
                    return;
                }
                connected = true;
                waiting = new ArrayList<>(connectCallbacks);
                connectCallbacks.clear();
            }
            Logger.d("WebSocketClient", "connected");
            for (LaunchingCallback callback : waiting) {
                callback.onLaunchingResult(getResult(), null);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            ServerResponse response;
            try {
                response = new ServerResponse(text);
            } catch (JSONException e) {
                Logger.w("WebSocketClient", "Invalid message from server: " + text);
                return;
            }
            // A message with no transaction id, or with one that no request is waiting for, is
            // treated as a server push.
            ResponseCallback callback = response.getTransactionId() == null
                    ? null : pendingCallbacks.remove(response.getTransactionId());
            if (callback != null) {
                callback.onResponse(getResult(), response, null);
            } else {
                GamebaseWebSocketManager.getInstance().onMessageReceived(response);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with the normal closure code to complete the closing
            // handshake, then clears the state.
            webSocket.close(1000, null);
            handleClosed(webSocket, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            Logger.w("WebSocketClient", "socket failure: " + t);
            handleClosed(webSocket, t);
        }
    }

    public static final class Builder {
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The url is not checked here; it is used only when connect first opens the socket.
         */
        public WebSocketClient build() {
            return new WebSocketClient(url);
        }
    }
}
