/*
 * Starts LTUnityPlayerActivity with an explicit intent and finishes at once, so pressing back from
 * the game does not return to this empty screen.
 */
package com.lanvanix.hsahc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lt.framework.LTUnityPlayerActivity;

/**
 * Launcher activity, also the tap target of LTNotificationReceiver: opens the game and closes.
 */
public class Splash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LTUnityPlayerActivity.class));
        finish();
    }
}
