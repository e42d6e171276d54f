package com.valmetia.unityinteraction;

import android.app.Activity;
import android.util.Log;

import com.gs.android.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.valmetia.unityinteraction.logic.SdkCallback;
import com.valmetia.unityinteraction.logic.SdkQueryProductSkuDetails;
import com.valmetia.unityinteraction.logic.SdkShare;
import com.valmetia.unityinteraction.tools.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The class Unity calls: call(name, message) runs the action of that name, and every SDK event
 * goes back to Unity through callUnity.
 */
public class Unity2Android {
    private static final String TAG = "Unity2Android";
    /**
     * The Unity object and method that receive {"function":NAME,"args":PAYLOAD}.
     */
    public static final String UNITY_GAME_OBJECT = "GameSDK";
    public static final String UNITY_METHOD = "OnSdkMessage";

    private static final Map<String, SdkAction> sActions = new HashMap<>();

    static {
        addAction(new SdkShare());
        addAction(new SdkQueryProductSkuDetails());
        GameSDK.getInstance().setCallback(new SdkCallback());
    }

    private static void addAction(SdkAction action) {
        sActions.put(action.name(), action);
    }

    /**
     * @return the action's answer, or -1 for a name that no action has
     */
    public static int call(String name, String message) {
        Log.i(TAG, "call:[" + name + "|" + message + "]");
        SdkAction action = sActions.get(name);
        if (action == null) {
            return -1;
        }
        return action.action(message);
    }

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void callUnity(String function, String args) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, JsonUtils.mapFunction(function, args));
    }
}
