package com.pridalio.android.gamebase.auth.listeners;

import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;

/**
 * Token listener of the IAP module.
 */
public interface AuthCallbackAdapter extends AuthTokenListener {
}
