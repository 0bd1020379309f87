/*
 * Provides the base for image splashes. play calls loadImage; on success it fades the layout and
 * notifies the listener when the animation ends, and on failure it notifies at once so a sequence
 * moves on. mIsLoadImage is shared with subclasses so they can skip reloading.
 */
package com.xl.splash;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public abstract class  XMBaseImageSplash implements XMSplash {
    /**
     * Implementations must call exactly one of these, or play never reaches the listener.
     */
    public interface LoadSplashCallback{
        void onLoadSuccess();
        void onLoadFailed();
    }

    protected View layout;
    protected ImageView imageView;
    protected boolean mIsLoadImage = false;

    public XMBaseImageSplash(View v,ImageView iv){
        super();
        layout = v;
        imageView = iv;
    }

    /**
     * The returned set holds one 500 ms fade from opaque to transparent with an accelerating
     * curve.
     */
    private Animation getAnimation(){
        //渐现动画效果
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(500);
        //渐隐动画
        Animation entran = new AlphaAnimation(1.0f, 0.0f);
        entran.setInterpolator(new AccelerateInterpolator());
        entran.setStartOffset(0);//执行前的等待时间
        entran.setDuration(500);
        // With false, each child animation keeps its own interpolator.
        AnimationSet temp= new AnimationSet(false);
        temp.addAnimation(entran);
        return temp;
    }

    public boolean IsLoadImage(){
        return mIsLoadImage;
    }

    @Override
    public void loadImage(final Activity activity,final LoadSplashCallback callback){
       mIsLoadImage = true;
    }

    @Override
    public void play(final Activity context, final XMSplashListener listener) {
        loadImage(context, new LoadSplashCallback() {
            @Override
            public void onLoadSuccess() {
                playSplash(context,listener);
            }
            @Override
            public void onLoadFailed() {
               // A failed load skips the animation and ends this splash immediately.
               listener.onFinish();
            }
        });
    }

    public void playSplash(Activity activity,final XMSplashListener listener) {
       Animation animation = getAnimation();
       animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                Log.d("xm", "animation start");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.d("xm", "animation repeat");
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.d("xm", "animation end");
                // Hiding after the fade keeps the layout from snapping back to opaque once the
                // animation is over.
                layout.setVisibility(View.INVISIBLE);
                listener.onFinish();
            }
        });
        Log.d("xm","start animat ion");
        // The layout starts invisible, so it is made visible right after the animation starts.
        layout.startAnimation(animation);
        layout.setVisibility(View.VISIBLE);
    }
}
