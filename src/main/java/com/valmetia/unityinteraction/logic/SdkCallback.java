/*
 * Receives the game SDK's event callbacks, logs each one, and forwards it to Unity through
 * Unity2Android.callUnity, using the callback's own method name as the event name. The payload is
 * JSON built by JsonUtils in one of three shapes. Account bundles become an object keyed uid,
 * username, access_token and login_type. Codes, messages and ids become an object with positional
 * keys p1, p2 and p3, and product lists become an array. Events that carry no data send an empty
 * string instead of JSON. The class holds no state beyond the log tag, so callbacks can arrive in
 * any order.
 */
package com.valmetia.unityinteraction.logic;

import android.os.Bundle;
import android.util.Log;

import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.tools.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkCallback implements GSCallback {
    private static String TAG = "SdkCallback";

    @Override
    public void onLoginSuccess(Bundle bundle) {
        Log.i(TAG, "onLoginSuccess");
        // Each Bundle value goes through toString inside mapHash; if one of the four keys is
        // missing, bundle.get yields null, and mapHash catches the resulting exception and returns
        // null instead of a JSON string.
        Unity2Android.callUnity("onLoginSuccess", JsonUtils.mapHash("uid",bundle.get("uid"),"username",bundle.get("username"),
                "access_token",bundle.get("access_token"),"login_type",bundle.get("login_type")));
    }

    @Override
    public void onLoginFailure(int errCode, String errMessage) {
        Log.i(TAG, "onLoginFailure:[" + errCode + "|" + errMessage + "]");
        // Sent as a positional object; for example, code 7 with message "denied" becomes
        // {"p1":"7","p2":"denied"}.
        Unity2Android.callUnity("onLoginFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onPaySuccess(String orderId, String productId) {
        Log.i(TAG, "onPaySuccess:[" + orderId + "|" + productId + "]");
        Unity2Android.callUnity("onPaySuccess", JsonUtils.map(orderId, productId));
    }

    @Override
    public void onPayFailure(int errCode, String errMessage) {
        Log.i(TAG, "onPayFailure:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onPayFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onGetUserInfoSuccess(Bundle bundle) {
        Log.i(TAG, "onGetUserInfoSuccess");
        // Uses the same four-field account payload as onLoginSuccess.
        Unity2Android.callUnity("onGetUserInfoSuccess", JsonUtils.mapHash("uid",bundle.get("uid"),"username",bundle.get("username"),
                "access_token",bundle.get("access_token"),"login_type",bundle.get("login_type")));
    }

    @Override
    public void onGetUserInfoFailure(int errCode, String errMessage) {
        Log.i(TAG, "onGetUserInfoFailure:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onGetUserInfoFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onQueryHistoryOrdersSuccess(String orderId, String productId) {
        Log.i(TAG, "onQueryHistoryOrdersSuccess:[" + orderId + "|" + productId + "]");
        Unity2Android.callUnity("onQueryHistoryOrdersSuccess", JsonUtils.map(orderId, productId));
    }

    @Override
    public void onQueryHistoryOrdersFailure(int errCode, String errMessage) {
        Log.i(TAG, "onQueryHistoryOrdersFailure:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onQueryHistoryOrdersFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "onLogout");
        // No data accompanies this event, so an empty string is sent rather than a JSON object.
        Unity2Android.callUnity("onLogout", "");
    }

    @Override
    public void onUserUpgrade(Bundle bundle) {
        Log.i(TAG, "onUserUpgrade");
        // Upgrade results reuse the same four account fields as login.
        Unity2Android.callUnity("onUserUpgrade", JsonUtils.mapHash("uid",bundle.get("uid"),"username",bundle.get("username"),
                "access_token",bundle.get("access_token"),"login_type",bundle.get("login_type")));
    }

    @Override
    public void onAccountInvalid() {
        Log.i(TAG, "onAccountInvalid");
        Unity2Android.callUnity("onAccountInvalid", "");
    }

    @Override
    public void onShareSuccess(int code, String message) {
        Log.i(TAG, "onShareSuccess:[" + code + "|" + message + "]");
        Unity2Android.callUnity("onShareSuccess", JsonUtils.map(code, message));
    }

    @Override
    public void onShareFailure(int code, int errCode, String errMessage) {
        Log.i(TAG, "onShareFailure:[" + code + "|" + errCode + "|" + errMessage + "]");
        // Three positional fields: p1 is the share code, p2 the error code and p3 the message.
        Unity2Android.callUnity("onShareFailure", JsonUtils.map(code, errCode, errMessage));
    }

    @Override
    public void onQueryExchangeProductsSuccess(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // Builds a log line only: the list ["a","b"] logs as [a][b], while Unity receives the JSON
        // array ["a","b"] from mapArray.
        for (int i = 0; i < list.size(); i++)
            sb.append("[" + list.get(i) + "]");
        Log.i(TAG, "onQueryExchangeProductsSuccess:" + sb.toString());
        Unity2Android.callUnity("onQueryExchangeProductsSuccess", JsonUtils.mapArray(list));
    }

    @Override
    public void onQueryExchangeProductsFailure(int errCode, String errMessage) {
        Log.i(TAG, "onQueryExchangeProductsFailure:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onQueryExchangeProductsFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onReceiveExchangeProductSuccess(String productId, String outTradeNo, String bsOrderNo) {
        Log.i(TAG, "onReceiveExchangeProductSuccess:[" + productId + "|" + outTradeNo + "|" + bsOrderNo + "]");
        // p1 is the product id, p2 outTradeNo and p3 bsOrderNo, in parameter order.
        Unity2Android.callUnity("onReceiveExchangeProductSuccess", JsonUtils.map(productId, outTradeNo, bsOrderNo));
    }

    @Override
    public void onReceiveExchangeProductFailure(int errCode, String errMessage) {
        Log.i(TAG, "onReceiveExchangeProductFailure:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onReceiveExchangeProductFailure", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onGameTermsSuccess(boolean isEmailExist) {
        Log.i(TAG, "onGameTermsSuccess:[" + isEmailExist + "]");
        // isEmailExist is only logged; Unity always receives the fixed payload {"p1":"200"}.
        Unity2Android.callUnity("onGameTermsSuccess", JsonUtils.map(200));
    }

    @Override
    public void onGameTermsRefuse(int errCode, String errMessage) {
        Log.i(TAG, "onGameTermsRefuse:[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("onGameTermsRefuse", JsonUtils.map(errCode, errMessage));
    }

    @Override
    public void onGameTermsIgnore() {
        Log.i(TAG, "onGameTermsIgnore");
        // Sends the same {"p1":"200"} payload as onGameTermsSuccess, so only the event name tells
        // the two apart.
        Unity2Android.callUnity("onGameTermsIgnore", JsonUtils.map(200));
    }

    @Override
    public void onSwitchAccount() {
        Log.i(TAG, "onSwitchAccount");
        Unity2Android.callUnity("onSwitchAccount", "");
    }

    @Override
    public void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetailsList) {
        Log.i(TAG, "queryProductSkuDetailsSuccess");
        ArrayList<String> list = new ArrayList<>();
        // A null list and null entries are skipped, so Unity still gets a valid array, "[]" when
        // nothing is left.
        if (skuDetailsList != null) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                SkuDetailsEntity item = skuDetailsList.get(i);
                if (item != null) {
                    // Each SKU is passed as the text of its toString, one array element per
                    // product.
                    list.add(item.toString());
                }
            }
        }
        Unity2Android.callUnity("queryProductSkuDetailsSuccess", JsonUtils.mapArray(list));
    }

    @Override
    public void queryProductSkuDetailsFail(int errCode, String errMessage) {
        Log.i(TAG, "queryProductSkuDetailsFail[" + errCode + "|" + errMessage + "]");
        Unity2Android.callUnity("queryProductSkuDetailsFail", JsonUtils.map(errCode,errMessage));
    }
}
