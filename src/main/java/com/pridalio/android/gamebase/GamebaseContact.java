/*
 * Opens the customer-service web page whose address comes from the latest launching info.
 * onLaunchingInfoUpdate stores that address, so it must run before show; without an address, show
 * sends an error to the callback and returns. Otherwise show passes the address, the current
 * configuration, the URL list and the data callback to GamebaseWebViewManager. The showing flag
 * tracks an open view, and the close result is relayed to the caller.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class GamebaseContact extends BaseLaunchingInfoListener {
    public static final String TAG = "GamebaseContact";
    public static final String CLASS_NAME = "com.pridalio.android.gamebase.GamebaseContact";

    private static final GamebaseWebViewConfiguration DEFAULT_CONFIGURATION =
            new GamebaseWebViewConfiguration.Builder().build();

    @Nullable
    private LaunchingInfo launchingInfo;

    @Nullable
    private String csUrl;

    /**
     * This is true from the moment show opens a view until that view's close callback runs. It
     * only drives a log message and does not stop a second show.
     */
    final AtomicBoolean showing = new AtomicBoolean(false);

    @NonNull
    List<String> urlList = new ArrayList<>();

    @NonNull
    GamebaseDataCallback<String> dataCallback = new GamebaseDataCallback<String>() {
        @Override
        public void onCallback(String data, GamebaseException e) {

        }
    };

    @NonNull
    GamebaseWebViewConfiguration configuration = DEFAULT_CONFIGURATION;

    void show(
            @NonNull Activity activity,
            @NonNull final GamebaseCallback callback
    ) {
        if (csUrl == null || csUrl.isEmpty()) {
            callback.onCallback(GamebaseError.newError(CLASS_NAME, 7001));
            return;
        }

        // getAndSet marks the view as shown and returns the earlier state. A second show before
        // the first view closes therefore logs an error and still opens another view.
        if (showing.getAndSet(true)) {
            Logger.e(TAG, "Gamebase Contact WebView is already shown. Try to make and show it again. It can be multiple web views shown.");
        }

        GamebaseWebViewManager.showWebView(activity, csUrl, configuration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                // The flag is cleared before the caller is told, so calling show again from inside
                // the caller's callback does not hit the "already shown" log.
                showing.set(false);

                // Errors other than 31 are logged as warnings; code 31 is not logged.
                if (e != null && e.getCode() != 31) {
                    Logger.w(TAG, e.toString());
                }

                // Error code 31 is reported to the caller as success.
                if (e != null && e.getCode() == 31) {
                    callback.onCallback(null);
                } else {
                    callback.onCallback(e);
                }
            }
        }, urlList, dataCallback);
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        this.launchingInfo = launchingInfo;
        csUrl = launchingInfo.getCsUrl();
    }
}
