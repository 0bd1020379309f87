/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity), not part of
 * the product: the engine can't be had here. It makes the player view (mUnityPlayer) and shows it
 * as its content, as the game's activities expect right after super.onCreate.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
