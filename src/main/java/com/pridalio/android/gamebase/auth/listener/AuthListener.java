package com.pridalio.android.gamebase.auth.listener;

/**
 * Marker for the objects GamebaseAuth notifies about the session.
 */
public interface AuthListener {
}
