/*
 * Loads a splash image through a callback and plays it to a listener.
 */
package com.xl.splash;

import android.app.Activity;

public interface XMSplash {
    void loadImage(Activity activity, XMBaseImageSplash.LoadSplashCallback callback);

    void play(Activity activity, XMSplashListener listener);
}
