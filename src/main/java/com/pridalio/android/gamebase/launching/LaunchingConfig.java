package com.pridalio.android.gamebase.launching;

/**
 * What the launching requests take from their owner: the session (user id and access token) and
 * the time the last notice was checked.
 */
public interface LaunchingConfig {
    long getLastCheckedNoticeTime();

    /** The access token of the session, or null. */
    String getStoreUrl();

    /** The user id of the session, or null. */
    String getServerUrl();
}
