/*
 * Starts the web view activity for a result and holds the caller's close callback in a static
 * field until route sees that result. showWebView sets the page's url, schemes and look, and
 * registers a scheme listener that passes each matched scheme url to the data callback.
 * closeWebView closes the current web view, and its result then reaches route just like a user
 * close. Only one web view's state is kept at a time.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import java.util.List;

/**
 * Opens urls in the in-app web view (WebViewActivity) or the browser. The web view's close comes
 * back through the host's onActivityResult (Gamebase.onActivityResult, then route) and is reported
 * to the caller as error 31, the web view activity being gone.
 */
final class GamebaseWebViewManager {
    /**
     * The request code that route matches; results for it must be passed back through route.
     */
    static final int REQUEST_CODE_WEBVIEW = 38295;

    private static GamebaseCallback closeCallback;

    private GamebaseWebViewManager() {
    }

    static void showWebView(@NonNull Activity activity, @NonNull String url,
                            @Nullable GamebaseWebViewConfiguration configuration,
                            @Nullable GamebaseCallback callback,
                            @Nullable List<String> webViewUrlSchemes,
                            @Nullable final GamebaseDataCallback<String> webViewDataCallback) {
        Logger.d("GamebaseWebViewManager", "showWebView(" + url + ")");

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setUrl(url);
        intent.setUrlSchemes(webViewUrlSchemes);
        intent.setDebugMode(GamebaseSystemInfo.getInstance().isDebugMode());
        if (configuration != null) {
            intent.setTitle(configuration.getTitleText());
            intent.setNavigationBarColor(configuration.getNavigationBarColor());
            intent.setBackgroundColor(configuration.getBackgroundColor());
            intent.setScreenOrientation(configuration.getScreenOrientation());
        }

        // A second showWebView before the first one closes replaces this callback and the scheme
        // listener, so only the latest caller hears the close.
        closeCallback = callback;
        WebViewActivity.setSchemeListener(new WebViewActivity.SchemeListener() {
            @Override
            public void onScheme(String schemeUrl) {
                if (webViewDataCallback != null) {
                    webViewDataCallback.onCallback(schemeUrl, null);
                }
            }
        });
        activity.startActivityForResult(intent, REQUEST_CODE_WEBVIEW);
    }

    static void closeWebView(@NonNull Activity activity) {
        Logger.d("GamebaseWebViewManager", "closeWebView()");
        // The activity argument is not used; the close result still arrives through route.
        WebViewActivity.closeCurrent();
    }

    static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        Logger.d("GamebaseWebViewManager", "openWebBrowser(" + url + ")");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void route(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_WEBVIEW) {
            return;
        }
        // The callback and listener are cleared before the call, so the close is reported once and
        // no later scheme url reaches this caller.
        GamebaseCallback callback = closeCallback;
        closeCallback = null;
        WebViewActivity.setSchemeListener(null);
        if (callback != null) {
            // The close is always reported as this error, whatever resultCode and data hold.
            callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebViewManager",
                    GamebaseError.ANDROID_ACTIVITY_DESTROYED));
        }
    }
}
