package com.valmetia.unityinteraction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Unity's part, under Robolectric. Calls the action -Daction with the message
 * -Dmessage, prints what it returns, then runs the main looper's work, so that what comes back to
 * Unity is printed. Not a test: the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void start() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println(Unity2Android.call(System.getProperty("action"), System.getProperty("message")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
