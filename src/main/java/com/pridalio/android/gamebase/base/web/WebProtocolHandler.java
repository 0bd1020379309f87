package com.pridalio.android.gamebase.base.web;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands data to a bundled page: when the page opens "scheme://name", the page's
 * onGamebaseProtocol(name, data) is called with the data registered under that name, as JSON.
 */
public final class WebProtocolHandler implements Serializable {
    private final Map<String, String> dataByUrl = new HashMap<>();

    public void setProtocol(String scheme, String name, Object data) {
        dataByUrl.put(scheme + "://" + name, JsonUtil.toJson(data));
    }

    /**
     * Answers the url if it is a registered protocol; returns false for any other url.
     */
    public boolean handle(WebView webView, String url) {
        String json = dataByUrl.get(url);
        if (json == null) {
            return false;
        }
        String name = url.substring(url.indexOf("://") + 3);
        webView.evaluateJavascript("onGamebaseProtocol(" + JsonUtil.toJson(name) + ", " + json + ")", null);
        return true;
    }
}
