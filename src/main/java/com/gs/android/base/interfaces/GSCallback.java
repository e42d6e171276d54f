package com.gs.android.base.interfaces;

import android.os.Bundle;

import com.gs.android.base.model.SkuDetailsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's listener for every SDK event; GameSDK reports to the one it is handed.
 */
public interface GSCallback {

    void onLoginSuccess(Bundle bundle);

    void onLoginFailure(int errCode, String errMessage);

    void onPaySuccess(String orderId, String productId);

    void onPayFailure(int errCode, String errMessage);

    void onGetUserInfoSuccess(Bundle bundle);

    void onGetUserInfoFailure(int errCode, String errMessage);

    void onQueryHistoryOrdersSuccess(String orderId, String productId);

    void onQueryHistoryOrdersFailure(int errCode, String errMessage);

    void onLogout();

    void onUserUpgrade(Bundle bundle);

    void onAccountInvalid();

    /**
     * @param code the platform shared to: 0 Facebook, 1 Twitter
     */
    void onShareSuccess(int code, String message);

    /**
     * @param code the platform shared to: 0 Facebook, 1 Twitter
     */
    void onShareFailure(int code, int errCode, String errMessage);

    void onQueryExchangeProductsSuccess(List<String> list);

    void onQueryExchangeProductsFailure(int errCode, String errMessage);

    /**
     * @param outTradeNo the game's order number
     * @param bsOrderNo  the pay server's order number
     */
    void onReceiveExchangeProductSuccess(String productId, String outTradeNo, String bsOrderNo);

    void onReceiveExchangeProductFailure(int errCode, String errMessage);

    void onGameTermsSuccess(boolean isEmailExist);

    void onGameTermsRefuse(int errCode, String errMessage);

    void onGameTermsIgnore();

    void onSwitchAccount();

    void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetailsList);

    void queryProductSkuDetailsFail(int errCode, String errMessage);
}
