/*
 * Stand-in for Unity's player (the engine is not here). It is a plain View in place of the game's
 * surface; each message sent to the game's C# and each pause and resume is printed to standard
 * output, one line each.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Unity passes this to the named GameObject's C# method; this stub only prints it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String param) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + param + ")");
    }

    public void pause() {
        System.out.println("UnityPlayer.pause");
    }

    public void resume() {
        System.out.println("UnityPlayer.resume");
    }
}
