/*
 * Drives the share request end to end through the Unity bridge under Robolectric. Each test starts
 * from the Activity that UnityMessages.reset returns and sends a JSON request through
 * Unity2Android.call. It then checks the returned code, the intent the activity started, and the
 * message sent back to Unity. A return of 1 only means the request was taken; success or failure
 * arrives afterwards as an onShareSuccess or onShareFailure message.
 */
package com.valmetia.unityinteraction.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.UnityMessages;
import com.valmetia.unityinteraction.tools.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkShareTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = UnityMessages.reset();
    }

    @Test
    public void twitterGetsTextAndImage() throws Exception {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // Robolectric's package manager starts empty, so the test registers a composer activity
        // with a SEND filter for images for the share to resolve to.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        // A real temporary file, because the stream extra is expected to equal Uri.fromFile of
        // this exact path.
        File image = File.createTempFile("share", ".png");

        assertEquals(1, Unity2Android.call("Share", "{\"platform\":\"1\",\"content\":\"hi\",\"imgUrl\":\"" + image + "\"}"));

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.twitter.android", started.getPackage());
        assertEquals("hi", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(image), started.getParcelableExtra(Intent.EXTRA_STREAM));
        // p1 of the callback echoes the platform id from the request, here "1".
        assertEquals("1", JsonUtils.parse(UnityMessages.await("onShareSuccess")).get("p1"));
    }

    @Test
    public void facebookNotInstalledIsAFailure() throws Exception {
        // Nothing is registered in the package manager, yet the call still returns 1; the failure
        // shows only as onShareFailure, whose p1 is the requested platform "0".
        assertEquals(1, Unity2Android.call("Share", "{\"platform\":\"0\",\"content\":\"hi\"}"));

        assertEquals("0", JsonUtils.parse(UnityMessages.await("onShareFailure")).get("p1"));
    }

    @Test
    public void noPlatformIsRefused() {
        // With no platform the call returns -1, and the next line checks that Unity was sent no
        // message at all.
        assertEquals(-1, Unity2Android.call("Share", "{\"content\":\"hi\"}"));
        assertTrue(UnityPlayer.sMessages.isEmpty());
    }
}
