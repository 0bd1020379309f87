/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), not part of the
 * product: the engine can't be had here. It renders nothing; it is the view group the activity
 * shows, it keeps the current activity, and UnitySendMessage (the Java side's answer to the game's
 * C# side) is recorded and printed on standard output, which is where the start command shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}, in order. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
