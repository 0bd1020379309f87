/*
 * Extends Unity's player activity to lay a full-screen splash image over the Unity view whenever a
 * "splash" assets folder exists. The splash sequence starts playing at once. When StarSDK reports
 * that it is awake, the sequence is told to play its last item. When the sequence finishes, both
 * the overlay and the awake listener are removed.
 */
package com.xl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xl.lrbattle.StarSDK;
import com.xl.splash.SplashData;
import com.xl.splash.XMAssetSpash;
import com.xl.splash.XMSplashListener;
import com.xl.splash.XMSplashSequence2;
import com.xl.splash.XMType;
import com.xl.utils.StarUtils;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    private ImageView imageView;

    private RelativeLayout layout;

    protected XMSplashSequence2 sequence = new XMSplashSequence2();

    /**
     * Registered only while a splash is showing, and removed in removeSplash.
     */
    protected StarSDK.AwakeListener al = new StarSDK.AwakeListener() {

        @Override
        public void run() {
            sequence.setPlayLast(UnityPlayerActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StarSDK.currentActivity = this;
        initUnity();
    }

    private void initSplash() {
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layout.addView(imageView, laParams);

        String dir = "splash";
        XMType type = SplashData.getFitXMType(this, dir);
        // The image path follows the fitted size, so a 1080x1920 type gives splash/1080x1920.jpg.
        String pic = dir + "/" + type.width + "x" + type.height + ".jpg";

        sequence.addSplash(new XMAssetSpash(layout, imageView, pic));

        StarSDK.getInstance().addAwakeListener(al);

        // Covers the case where the SDK was already awake before the listener was added.
        if (StarSDK.getInstance().awake()) {
            sequence.setPlayLast(this);
        }

        play();

        // The overlay is added on top of the Unity view after playback has started.
        mUnityPlayer.addView(layout);

    }

    private void play() {

        sequence.play(this, new XMSplashListener() {

            @Override
            public void onFinish() {
                removeSplash();
            }
        });
    }

    private void removeSplash() {

        StarSDK.getInstance().removeAwakeListener(al);

        mUnityPlayer.removeView(layout);
    }

    protected void initUnity() {

        if (StarUtils.isAssetsFileExists(this, "", "splash")) {
            initSplash();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps StarSDK.currentActivity pointing to this activity when it is reused.
        StarSDK.currentActivity = this;
    }

}
