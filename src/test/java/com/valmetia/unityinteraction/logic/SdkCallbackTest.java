/*
 * Checks that SdkCallback turns SDK events into messages to Unity, each recorded as {object,
 * method, JSON} where the JSON is {"function":NAME,"args":PAYLOAD}. Login's Bundle becomes a JSON
 * string of its entries inside args, with the int login_type sent as the string "1", and onLogout
 * sends empty args. Messages are expected in the order the events were reported.
 */
package com.valmetia.unityinteraction.logic;

import static org.junit.Assert.assertArrayEquals;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.valmetia.unityinteraction.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCallbackTest {

    @Test
    public void loginAndLogoutReachUnity() {
        UnityMessages.reset();
        Bundle bundle = new Bundle();
        bundle.putString("uid", "42");
        bundle.putString("username", "amy");
        bundle.putString("access_token", "tok");
        bundle.putInt("login_type", 1);
        SdkCallback callback = new SdkCallback();
        callback.onLoginSuccess(bundle);
        callback.onLogout();

        // args is itself JSON text inside the outer JSON, which is why its quotes are escaped
        // twice.
        assertArrayEquals(new String[]{"GameSDK", "OnSdkMessage", "{\"function\":\"onLoginSuccess\",\"args\":"
                        + "\"{\\\"uid\\\":\\\"42\\\",\\\"username\\\":\\\"amy\\\",\\\"access_token\\\":\\\"tok\\\",\\\"login_type\\\":\\\"1\\\"}\"}"},
                UnityPlayer.sMessages.get(0));
        assertArrayEquals(new String[]{"GameSDK", "OnSdkMessage", "{\"function\":\"onLogout\",\"args\":\"\"}"},
                UnityPlayer.sMessages.get(1));
    }
}
