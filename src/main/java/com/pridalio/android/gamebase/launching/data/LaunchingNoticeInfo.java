/*
 * Read-only holder for the notice's title, message and url; the fields have no setters here, and
 * each getter returns null when its field was never filled.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * launching.notice: the notice shown when initialize completes.
 */
public final class LaunchingNoticeInfo extends ValueObject {
    String title;
    String message;
    String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
