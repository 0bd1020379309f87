/*
 * Works like XMSplashSequence, but the last splash is held back until setPlayLast is called.
 * Earlier splashes play in order; the last is only preloaded unless mLast is already set. context,
 * listener and index are kept in fields so setPlayLast can resume at the last splash. The last
 * entry is cast to XMBaseImageSplash.
 */
package com.xl.splash;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class XMSplashSequence2 {
    private List<XMSplash> list = new ArrayList<>();
    private Activity context;
    private XMSplashListener listener;
    private int index = 0;
    private boolean  mLast = false;
    /**
     * The fields are overwritten on every step, so they always describe the current position.
     */
    private void play(final Activity context, final XMSplashListener listener, final int index) {
        System.out.println("============play=========="+context);
        this.context = context;
        this.listener = listener;
        this.index = index;
        if (this.index >= list.size()) {
            this.listener.onFinish();
            return;
        }
        if(this.index == list.size()-1){
            final XMBaseImageSplash xms = (XMBaseImageSplash)list.get(this.index);
            // Once setPlayLast has run, the last splash plays like any other.
            if(mLast){
                xms.play(this.context, new XMSplashListener() {
                    @Override
                    public void onFinish() {
                        play(XMSplashSequence2.this.context, XMSplashSequence2.this.listener, XMSplashSequence2.this.index + 1);
                    }
                });
            }else{
                // Preloads only; if mLast is false when loading succeeds, nothing plays until
                // setPlayLast. A failed load calls nothing, so the listener does not fire.
                xms.loadImage(this.context,new XMBaseImageSplash.LoadSplashCallback(){
                    @Override
                    public void onLoadSuccess() {
                        if(mLast)
                            xms.play(XMSplashSequence2.this.context, new XMSplashListener() {
                                @Override
                                public void onFinish() {
                                    play(XMSplashSequence2.this.context, XMSplashSequence2.this.listener, XMSplashSequence2.this.index + 1);
                                }
                            });
                    }
                    @Override
                    public void onLoadFailed() {
                    }
                } );
            }
        }else{
            list.get(index).play(this.context, new XMSplashListener() {
                @Override
                public void onFinish() {
                    play(XMSplashSequence2.this.context, XMSplashSequence2.this.listener, XMSplashSequence2.this.index + 1);
                }
            });
        }
    }

    public void addSplash(XMSplash splash) {
        list.add(splash);
    }

    public void play(Activity context, XMSplashListener listener) {
        play(context, listener, 0);
    }
    /**
     * Sets the flag. If play is already waiting at the last index, it re-enters play there, taking
     * the mLast branch; loadImage then reports success from the cached flag. If set earlier, the
     * last splash plays when it is reached.
     */
    public void setPlayLast(final Activity context){
        System.out.println("============setPlayLast=========="+index+" "+ (list.size()-1));
        mLast = true;
        if(index == list.size()-1){
            play(context,listener,index);
        }
    }
}
