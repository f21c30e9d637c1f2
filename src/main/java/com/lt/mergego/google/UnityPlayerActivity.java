/*
 * Builds a UnityPlayer in onCreate, with this activity as its context, and shows it as the only
 * content view. The field is protected, so a subclass reaches the same player instance that is on
 * screen.
 */
package com.lt.mergego.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the activity's content view.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent, so a deep link that arrives while running is the one read.
        setIntent(intent);
    }
}
