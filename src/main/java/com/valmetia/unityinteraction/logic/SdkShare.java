/*
 * Handles a Unity share request. It parses a flat JSON object, picks Facebook or Twitter from its
 * platform field, and passes the content text and an optional local image path to the game SDK.
 * action returns -1 when platform is missing or unrecognised; otherwise it returns the helper's
 * result, which is 1 in both shown helpers.
 */
package com.valmetia.unityinteraction.logic;

import android.net.Uri;
import android.util.Log;

import com.gs.android.GameSDK;
import com.valmetia.unityinteraction.SdkAction;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.tools.JsonUtils;

import java.io.File;
import java.util.Map;

public class SdkShare implements SdkAction {

    @Override
    public String name() {
        return "Share";
    }

    public int action(String message) {
        Map<String, String> map = JsonUtils.parse(message);
        String channel = map.get("platform");
        if (channel == null) {
            return -1;
        }
        String text = map.get("content");
        String imagePath = map.get("imgUrl");

        // "0" selects Facebook and "1" selects Twitter; any other value, including an empty
        // string, returns -1 without sharing.
        switch (channel) {
            case "0": {
                int ret = facebook(text, imagePath);
                if (ret <= 0) {
                    return ret;
                }
                break;
            }
            case "1":{
                int ret = twitter(text, imagePath);
                if (ret <= 0) {
                    return ret;
                }
                break;
            }
            default:
                return -1;
        }
        return 1;
    }

    private int twitter(String text, String imagePath) {
        if (imagePath == null) {
            GameSDK.getInstance().twitterShare(Unity2Android.getActivity(), text);
        } else {
            File imageFile = new File(imagePath);
            // A missing file is only logged, here and in facebook, and the share still goes ahead
            // with the file URI.
            if (!imageFile.exists()) {
                //文件不存在
                Log.e("SdkShare ", "imageFile 不存在");
            }
            Uri imageUri = Uri.fromFile(imageFile);
            Log.d("SdkShare", "" + imageUri);
            GameSDK.getInstance().twitterShare(Unity2Android.getActivity(), text, imageUri);
        }
        return 1;
    }

    private int facebook(String text, String imagePath) {
        // With an image, Facebook gets only the image and the text is dropped; without one, only
        // the text is shared.
        if (imagePath != null) {
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                //文件不存在
                Log.e("SdkShare ", "imageFile 不存在");
            }
            Uri imageUri = Uri.fromFile(imageFile);
            Log.d("SdkShare", "" + imageUri);
            GameSDK.getInstance().facebookShare(Unity2Android.getActivity(), imageUri);
        } else {
            GameSDK.getInstance().facebookShare(Unity2Android.getActivity(), text);
        }
        return 1;
    }
}
