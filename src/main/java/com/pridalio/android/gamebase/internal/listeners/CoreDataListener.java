package com.pridalio.android.gamebase.internal.listeners;

/**
 * Told of core events, such as each initialize result (GamebaseCoreDataInitializeResult).
 */
public interface CoreDataListener {
    <T> void onCoreDataUpdated(T result);
}
