/*
 * Stand-in for Unity's engine class, which the Unity player hands in at run time: only what the
 * bridge uses. A message sent to Unity is printed on one line and kept for tests to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /**
     * Each message sent to Unity: game object, method, message.
     */
    public static final List<String[]> sMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        sMessages.add(new String[]{gameObject, method, message});
    }
}
