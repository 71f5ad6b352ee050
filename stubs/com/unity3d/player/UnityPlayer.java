// Stand-in for Unity's UnityPlayer, which is not rebuilt here: only the members this plug-in calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Plays the engine's side of the call: prints the message that a game object would get. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Prints the call instead of delivering it to a game object, as Unity does.
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
