package com.pridalio.android.gamebase.auth.listener;

/**
 * Token listener that GamebaseCore registers for the TOAST SDK user id.
 */
public interface AuthCallbackAdapter extends AuthTokenListener {
}
