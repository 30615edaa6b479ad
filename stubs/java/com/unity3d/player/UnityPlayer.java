// Stand-in for Unity's UnityPlayer (the Unity engine is a host, not rebuilt here):
// the current activity, and UnitySendMessage recording and printing each message the game would get.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] { gameObject, method, message });
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
