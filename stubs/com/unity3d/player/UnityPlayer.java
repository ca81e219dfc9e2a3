/*
 * Stand-in for the Unity engine's player, which does not run here: it holds the activity the game
 * runs in and logs each message that a game object would receive, under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
