// Stand-in for the game's Unity player activity (the Unity engine is not part of this project):
// it calls the bridge from its lifecycle the way the game's scripts do.
package com.dradeto.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dradeto.adsdk.ChannelSdkBridge;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        ChannelSdkBridge.onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdkBridge.onActivityResume(this);
    }
}
