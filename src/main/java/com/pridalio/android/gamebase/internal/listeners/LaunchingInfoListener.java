package com.pridalio.android.gamebase.internal.listeners;

/**
 * Told of system info changes (the store code).
 */
public interface LaunchingInfoListener {
    <T> void onSystemInfoUpdate(T result);
}
