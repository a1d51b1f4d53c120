/*
 * Creates the UnityPlayer view in onCreate and makes it the whole content view. It then keeps
 * getIntent() current whenever the running activity receives a new intent.
 */
package com.lanvanix.hsahc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Unity host activity: creates the player and shows it. Pausing and resuming the player is left to
 * the subclass, LTUnityPlayerActivity.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Null until onCreate runs; subclasses may use it after super.onCreate returns.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the player, so key and touch input reach the game.
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() must answer the newest intent, so that its deep link is read.
        setIntent(intent);
    }
}
