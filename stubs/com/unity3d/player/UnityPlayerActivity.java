// Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity that
// works out the command line the player would start with and keeps it, and plays nothing.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    /** The player's command line: the launch intent's "unity" extra as the subclass updates it. */
    public String commandLine;

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
    }
}
