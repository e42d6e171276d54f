/*
 * Exposes the SDK's calls to the game as one shared instance: price lookups through Play billing,
 * sharing to Facebook or Twitter through a send intent, and listing and redeeming purchases
 * through helper classes. Every result, success or failure, goes to the single GSCallback in
 * mCallback, so setCallback must come before any call, or the first report throws a
 * NullPointerException. Price queries open a new billing connection for each call and close it as
 * soon as Play answers. Share results are reported before the method returns; query and redemption
 * results arrive later through listeners that only relay to the callback.
 */
package com.gs.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.ProductDetails;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.model.QueryExchangeProductHelper;
import com.gs.android.googlepaylib.model.ReceiveGoogleProductHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's calls for the game. Each reports its result to the GSCallback set with setCallback.
 */
public class GameSDK {
    private static final String TAG = "GameSDK";
    /**
     * Created eagerly; getInstance always returns this instance, so the callback set on it is
     * shared by every caller.
     */
    private static final GameSDK sInstance = new GameSDK();
    /**
     * The platforms shared to, as numbered in share events.
     */
    private static final int SHARE_FACEBOOK = 0;
    /**
     * Passed as the first argument of onShareSuccess and onShareFailure, matching the numbering on
     * GSCallback.
     */
    private static final int SHARE_TWITTER = 1;
    /**
     * onShareFailure's errCode when no installed app takes the share.
     */
    private static final int SHARE_ERROR_APP_NOT_INSTALLED = 1;

    /**
     * Each setCallback replaces it, and the latest one also gets the answers to requests started
     * earlier, since the listeners read this field when they answer.
     */
    private GSCallback mCallback;

    public static GameSDK getInstance() {
        return sInstance;
    }

    public void setCallback(GSCallback callback) {
        mCallback = callback;
    }

    /**
     * Reports the details of the products Play has among productIds, or the code of a setup or
     * query that is not OK.
     *
     * @param productType a GpPayType
     */
    public void queryProductSkuDetails(Activity activity, ArrayList<String> productIds, String productType) {
        // A new helper, and so a new BillingClient, for each query, so concurrent queries never
        // share a connection.
        GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(activity);
        googleSkuHelper.queryProductDetails(productIds, productType, (billingResult, list) -> {
            // Ended first on both paths, because this helper is not used again.
            googleSkuHelper.endConnection();
            // Covers both a failed setup, which GoogleSkuHelper answers with the setup's result
            // and an empty list, and a failed query; errCode is Play's response code, such as 3
            // for BILLING_UNAVAILABLE.
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mCallback.queryProductSkuDetailsFail(billingResult.getResponseCode(),
                        activity.getString(ResourceUtil.getStringId(activity, "gs_string_google_service_error")));
                return;
            }
            ArrayList<SkuDetailsEntity> skuDetails = new ArrayList<>();
            // Ids that Play doesn't know are absent from list, so for ids a, b and zz with only a
            // and b in the store, two entries are reported.
            for (ProductDetails item : list) {
                // Only one-time products carry this offer, so productType is expected to be
                // GpPayType.INAPP.
                ProductDetails.OneTimePurchaseOfferDetails offer = item.getOneTimePurchaseOfferDetails();
                // A product priced $1.99 gives ("gem_1", "$1.99", 1990000, "USD").
                skuDetails.add(new SkuDetailsEntity(item.getProductId(), offer.getFormattedPrice(),
                        offer.getPriceAmountMicros(), offer.getPriceCurrencyCode()));
            }
            mCallback.queryProductSkuDetailsSuccess(skuDetails);
        });
    }

    public void facebookShare(Activity activity, String text) {
        share(activity, SHARE_FACEBOOK, "com.facebook.katana", text, null);
    }

    public void facebookShare(Activity activity, Uri image) {
        share(activity, SHARE_FACEBOOK, "com.facebook.katana", null, image);
    }

    public void twitterShare(Activity activity, String text) {
        share(activity, SHARE_TWITTER, "com.twitter.android", text, null);
    }

    public void twitterShare(Activity activity, String text, Uri image) {
        share(activity, SHARE_TWITTER, "com.twitter.android", text, image);
    }

    /**
     * Hands the text and/or image to the platform's app, when one is installed to take them.
     */
    private void share(Activity activity, int platform, String packageName, String text, Uri image) {
        // setPackage limits resolution to that one app, so no chooser appears and a missing app is
        // caught by the check below.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image).setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        // resolveActivity returns null when no activity in that package takes ACTION_SEND for this
        // type, such as when the app isn't installed; startActivity would then throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LogUtils.d(TAG, "share,no app for " + packageName);
            mCallback.onShareFailure(platform, SHARE_ERROR_APP_NOT_INSTALLED,
                    activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_app_not_installed")));
            return;
        }
        activity.startActivity(intent);
        // Reported as soon as the app is opened; whether the user actually posts is not known
        // here.
        mCallback.onShareSuccess(platform, activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success")));
    }

    /**
     * Reports the products of the purchases that can be redeemed.
     */
    public void queryExchangeProducts(Activity activity) {
        // The helper isn't kept; its listener only relays the code and message, or the product
        // list, to the callback.
        new QueryExchangeProductHelper(activity, new QueryExchangeProductHelper.QueryExchangeProductsListener() {
            @Override
            public void onQueryExchangeProductsFail(int code, String message) {
                mCallback.onQueryExchangeProductsFailure(code, message);
            }

            @Override
            public void onQueryExchangeProductsSuccess(List<String> productList) {
                mCallback.onQueryExchangeProductsSuccess(productList);
            }
        }).queryExchangePurchase();
    }

    /**
     * Redeems a purchase of productId through the pay server (Host.payHost).
     */
    public void receiveExchangeProduct(Activity activity, String cpServerId, String cpServerName, String outTradeNo,
                                       String productId, String notifyUrl, String extensionInfo) {
        // All arguments pass through unchanged; the outcome arrives through the listener, not as a
        // return value.
        new ReceiveGoogleProductHelper(activity, new ReceiveGoogleProductHelper.ReceiveExchangeProductListener() {
            @Override
            public void onReceiveExchangeProductFail(int code, String message) {
                mCallback.onReceiveExchangeProductFailure(code, message);
            }

            @Override
            public void onReceiveExchangeProductSuccess(String productId, String outTradeNo, String bsOrderNo) {
                mCallback.onReceiveExchangeProductSuccess(productId, outTradeNo, bsOrderNo);
            }
        }).receiveExchangeProduct(cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo);
    }
}
