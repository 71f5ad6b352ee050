// Stand-in for Unity's UnityPlayerActivity, which is not rebuilt here: it renders nothing.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity's activity, no player view is added, so android.R.id.content starts empty.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
