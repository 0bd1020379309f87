/*
 * Builds the launch intent for a web page screen: each setter stores one option as an extra under
 * a fixed key and returns the same intent, so options chain in any order before the activity is
 * started. Calling a setter twice keeps only the last value, and an option never set is absent
 * from the extras, so the reader must choose its own default.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent that opens WebViewActivity, carrying what the page shows and how.
 */
public class WebViewIntent extends Intent {
    /**
     * Keys are package-private constants so code in this package reads each extra back by the same
     * string it was written with; renaming one breaks that pairing.
     */
    static final String EXTRA_URL = "gamebase.webview.url";
    static final String EXTRA_BODY = "gamebase.webview.body";
    static final String EXTRA_TITLE = "gamebase.webview.title";
    static final String EXTRA_PAGE_TYPE_CODE = "gamebase.webview.pageTypeCode";
    static final String EXTRA_NAVIGATION_BAR_VISIBLE = "gamebase.webview.navigationBarVisible";
    static final String EXTRA_NAVIGATION_BAR_COLOR = "gamebase.webview.navigationBarColor";
    static final String EXTRA_BACKGROUND_COLOR = "gamebase.webview.backgroundColor";
    static final String EXTRA_SCREEN_ORIENTATION = "gamebase.webview.screenOrientation";
    static final String EXTRA_POSITIVE_BUTTON_TEXT = "gamebase.webview.positiveButtonText";
    static final String EXTRA_PROTOCOL_HANDLER = "gamebase.webview.protocolHandler";
    static final String EXTRA_URL_SCHEMES = "gamebase.webview.urlSchemes";
    static final String EXTRA_DEBUG_MODE = "gamebase.webview.debugMode";

    /**
     * cls is the component the intent targets, as with any explicit Intent.
     */
    public WebViewIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public WebViewIntent setUrl(String url) {
        putExtra(EXTRA_URL, url);
        return this;
    }

    /** Shown when there is no url. */
    public WebViewIntent setBody(String body) {
        putExtra(EXTRA_BODY, body);
        return this;
    }

    public WebViewIntent setTitle(String title) {
        putExtra(EXTRA_TITLE, title);
        return this;
    }

    public WebViewIntent setPageTypeCode(String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
        return this;
    }

    public WebViewIntent setNavigationBarVisible(boolean visible) {
        // Stored as a boolean extra, so it must be read back with a boolean getter.
        putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, visible);
        return this;
    }

    public WebViewIntent setNavigationBarColor(int color) {
        // Colors are plain int values passed through unchanged; nothing here checks their format.
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
        return this;
    }

    public WebViewIntent setBackgroundColor(int color) {
        putExtra(EXTRA_BACKGROUND_COLOR, color);
        return this;
    }

    public WebViewIntent setScreenOrientation(int screenOrientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, screenOrientation);
        return this;
    }

    /** A button under the page that closes it. */
    public WebViewIntent setPositiveButtonText(String text) {
        putExtra(EXTRA_POSITIVE_BUTTON_TEXT, text);
        return this;
    }

    public WebViewIntent setWebProtocolHandler(WebProtocolHandler handler) {
        putExtra(EXTRA_PROTOCOL_HANDLER, handler);
        return this;
    }

    /** Urls starting with one of these schemes go to the caller instead of loading. */
    public WebViewIntent setUrlSchemes(List<String> schemes) {
        // putStringArrayListExtra takes only an ArrayList, so any other List is copied into one; a
        // null list stores null rather than an empty list, so a reader can tell the two apart.
        putStringArrayListExtra(EXTRA_URL_SCHEMES, schemes == null ? null : new ArrayList<>(schemes));
        return this;
    }

    public WebViewIntent setDebugMode(boolean debugMode) {
        putExtra(EXTRA_DEBUG_MODE, debugMode);
        return this;
    }
}
