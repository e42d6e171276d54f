/*
 * Passes a Unity request for store product details to the game SDK, querying in-app SKUs for the
 * product ids listed in a JSON array message.
 */
package com.valmetia.unityinteraction.logic;

import android.app.Activity;

import com.gs.android.GameSDK;
import com.gs.android.pay.GpPayType;
import com.valmetia.unityinteraction.SdkAction;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.tools.JsonUtils;

import java.util.ArrayList;

public class SdkQueryProductSkuDetails implements SdkAction {

    public String name() {
        return "QueryProductSkuDetails";
    }

    public int action(String message) {
        ArrayList<String> list = JsonUtils.parseArray(message);
        Activity activity = Unity2Android.getActivity();
        GameSDK.getInstance().queryProductSkuDetails(activity, list, GpPayType.INAPP);
        // Returns 1 once the query is dispatched, even if a malformed message parsed to an empty
        // list; no details come back here.
        return 1;
    }
}
