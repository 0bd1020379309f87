/*
 * Sends launching-information and launching-status requests through the shared
 * GamebaseWebSocketManager and turns each reply into a typed result for the caller's callback.
 * Both request methods follow the same path. Each builds a ResponseCallback and reads three values
 * from the stored config, using null or 0 when setConfig was never called. It adds the server API
 * version and app id from GamebaseSystemInfo and hands the request to the manager. When a reply
 * arrives, a transport error is passed straight through, a successful response is parsed from its
 * JSON, and a failed one becomes a GamebaseException through createServerError.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.websocket.LaunchingResult;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.LaunchingInfoRequest;
import com.pridalio.android.gamebase.launching.request.LaunchingStatusRequest;
import com.pridalio.android.gamebase.response.ResponseCallback;
import com.pridalio.android.gamebase.response.ServerResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Client class to make requests for launching information and status.
 */
public final class LaunchingClient {
    /**
     * Set through setConfig. Requests read the user id, notice time and access token from it.
     */
    private LaunchingConfig config;

    /**
     * Wraps a failed server reply as a GamebaseException carrying the reply's result code and
     * message, plus an extra map whose single entry is the transaction id; that id is null when
     * the reply header had none.
     */
    private GamebaseException createServerError(String className, String methodName, ServerResponse response) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(className, methodName,
                response.getResultCode(), response.getResultMessage(), extra);
    }

    /**
     * Requests launching information.
     *
     * @param callback callback for requesting launching information
     */
    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override public void onResponse(@NonNull LaunchingResult result, @Nullable ServerResponse response, @Nullable GamebaseException error) {
                // A transport-level error takes priority: the callback gets (null, error) and the
                // response, which may be null in this case, is never read.
                if (error != null) {
                    if(callback != null)
                        callback.onCallback(null, error);
                    return;
                }

                // Past this point a response is expected to be present, since no error was
                // reported.
                Preconditions.checkNotNull(response, "response");

                LaunchingInfo launchingInfo = null;
                GamebaseException requestError = null;

                // Each branch fills only one of the two locals, so the callback receives either a
                // parsed result with a null error or a null result with a server error.
                if (response.isSuccessful()) {
                    Logger.v("LaunchingClient", "Request getLaunching successful.");
                    // The whole raw reply JSON, not a sub-object of it, is mapped onto
                    // LaunchingInfo.
                    launchingInfo = ValueObject.fromJson(response.getJson(), LaunchingInfo.class);
                } else {
                    Logger.v("LaunchingClient", "Request getLaunching failed (" + response.getJson() + ")");

                    requestError = createServerError("com.pridalio.android.gamebase.launching.LaunchingClient",
                            "getLaunching", response);
                }

                // A null callback is allowed; the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onCallback(launchingInfo, requestError);
                }
            }
        };

        // With no config, the user id falls back to null and the notice time to 0.
        String serverAddress = (config != null) ? config.getServerUrl() : null;
        long socketCreationTimeOut =  (config != null) ? config.getLastCheckedNoticeTime() : 0;
        LaunchingInfoRequest request = new LaunchingInfoRequest(serverAddress,
                socketCreationTimeOut,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                (config != null) ? config.getStoreUrl() : null);

        // The result reaches the caller only through responseCallback, once the manager delivers a
        // reply.
        GamebaseWebSocketManager.getInstance().request(request, responseCallback);
    }

    /**
     * Sets launching config.
     *
     * @param config the launching config to set
     */
    public void setConfig(@NonNull LaunchingConfig config) {
        // Each request reads the config when it is built, so a new config affects only requests
        // made after this call.
        this.config = config;
    }

    /**
     * Request current launching status only.
     *
     * @param callback callback for requesting launching status
     */
    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override public void onResponse(@NonNull LaunchingResult result, @Nullable ServerResponse response, @Nullable GamebaseException error) {
                // Same handling as requestGetLaunching: a transport error is passed on with a null
                // status and the response is not touched.
                if (error != null) {
                    if(callback != null)
                        callback.onCallback(null, error);

                    return;
                }

                Preconditions.checkNotNull(response, "response");

                LaunchingStatus launchingStatus = null;
                GamebaseException requestError = null;

                if (response.isSuccessful()) {
                    Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");

                    // The status reply is parsed into the full LaunchingInfo shape, and only its
                    // status part is passed on to the callback.
                    LaunchingInfo launchingInfo = ValueObject.fromJson(response.getJson(), LaunchingInfo.class);
                    launchingStatus = launchingInfo.getStatus();
                } else {
                    Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getJson() + ")");

                    requestError = createServerError("com.pridalio.android.gamebase.launching.LaunchingClient",
                            "getLaunchingStatus", response);
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, requestError);
                }
            }
        };

        // With no config, the server URL and store URL fall back to null and the notice time to 0,
        // as in requestGetLaunching.
        String serverAddress = (config != null) ? config.getServerUrl() : null;
        long socketCreationTimeOut = (config != null) ? config.getLastCheckedNoticeTime() : 0;
        LaunchingStatusRequest request = new LaunchingStatusRequest(serverAddress,
                socketCreationTimeOut,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                (config != null) ? config.getStoreUrl() : null);

        GamebaseWebSocketManager.getInstance().request(request, responseCallback);
    }
}
