package com.valmetia.unityinteraction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.gs.android.base.model.UserModel;
import com.unity3d.player.UnityPlayer;
import com.valmetia.unityinteraction.tools.JsonUtils;

import org.robolectric.Robolectric;

import java.util.Map;

/**
 * For tests: a fresh start, and what Unity gets, read as Unity2Android sends it.
 */
public class UnityMessages {

    /**
     * Empties the store, Unity's messages and the user, and gives Unity a new activity.
     */
    public static Activity reset() {
        BillingClient.sPurchases.clear();
        BillingClient.sProducts.clear();
        BillingClient.sSetupResponseCode = BillingClient.BillingResponseCode.OK;
        UnityPlayer.sMessages.clear();
        UserModel.getInstance().setUser(null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /**
     * Runs the main looper's work until Unity gets function, for five seconds at most.
     *
     * @return the args of the first message to Unity for function
     */
    public static String await(String function) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] message : UnityPlayer.sMessages) {
                Map<String, String> sent = JsonUtils.parse(message[2]);
                if (function.equals(sent.get("function"))) {
                    return sent.get("args");
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + function);
    }
}
