/*
 * Receives the end of a splash's play.
 */
package com.xl.splash;

public interface XMSplashListener {
    void onFinish();
}
