// Stand-in for Unity's player activity (the Unity engine is a host, not rebuilt here):
// a plain Activity that makes itself UnityPlayer.currentActivity as it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
