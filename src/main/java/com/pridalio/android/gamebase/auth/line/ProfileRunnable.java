/*
 * Fetches the Line profile through the provider's blocking request and hands it to the callback;
 * set both fields before run.
 */
package com.pridalio.android.gamebase.auth.line;

import com.linecorp.linesdk.LineProfile;

/* package */ class ProfileRunnable implements Runnable {
    /**
     * Line Provider
     */
    LineAuthProvider provider;

    /**
     * Callback to request profile.
     */
    LineAuthProvider.ProfileCallback callback;

    @Override
    public void run() {
        LineProfile profile = provider.requestProfileSync();
        // The profile is null whenever the request fails, so onProfile must accept null.
        callback.onProfile(profile);
    }
}
