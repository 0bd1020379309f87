/*
 * Plays added splashes one after another. Each splash's finish callback starts the next index, and
 * the caller's listener fires once after the last one, or immediately when the list is empty.
 */
package com.xl.splash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class XMSplashSequence {
    private List<XMSplash> list = new ArrayList<>();

    /**
     * The recursion happens through callbacks, so each step runs whenever the previous splash
     * finishes.
     */
    private void play(final Activity context, final XMSplashListener listener, final int index) {
        if (index >= list.size()) {
            listener.onFinish();
            return;
        }
        list.get(index).play(context, new XMSplashListener() {
            @Override
            public void onFinish() {
                play(context, listener, index + 1);
            }
        });
    }

    public void addSplash(XMSplash splash) {
        list.add(splash);
    }

    public void play(Activity context, XMSplashListener listener) {
        play(context, listener, 0);
    }
}
