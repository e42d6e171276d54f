/*
 * Redeems one product for the signed-in user. It finds an owned in-app purchase for the requested
 * product id that lacks an order id or full account identifiers, sends it to the pay server for
 * verification, and consumes it once verified. Control passes through callbacks in order:
 * receiveExchangeProduct saves the request and connects, queryPurchasesForReceive picks the first
 * matching purchase, receiveProduct fetches its price, verifyPurchase posts it, and
 * consumePurchase finishes. The m-prefixed request fields are shared by all of these steps and are
 * overwritten by each receiveExchangeProduct call, so only one redemption should run per instance
 * at a time. Most failures reach the listener with codes 1 to 4, and each step is logged through
 * CollectionApi.receive with a step code.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.QuerySkuDetailListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领取商品工具类
 */
public class ReceiveGoogleProductHelper implements PurchasesUpdatedListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * These request fields are saved by receiveExchangeProduct because the asynchronous steps read
     * them later instead of taking parameters. They are forwarded to the server and the logs
     * exactly as given.
     */
    private String mCpServerId;
    private String mCpServerName;
    private String mOutTradeNo;
    private String mProductId;
    private String mNotifyUrl;
    private String mExtensionInfo;
    /**
     * Built on first use and kept afterwards; endConnection closes it but does not clear the
     * field.
     */
    private BillingClient billingClient;
    private final Context mContext;
    private final ReceiveExchangeProductListener mReceiveExchangeProductListener;

    public interface ReceiveExchangeProductListener {
        /**
         * 领取商品失败
         * @param code  错误码:1,无可兑换订单, 2.google服务错误,3.用户未登录，4.验证订单失败
         * @param message 错误信息
         */
        void onReceiveExchangeProductFail(int code, String message);

        /**
         * 领取商品成功
         * 后台验证订单成功即认为领取兑换商品成功
         * @param productId 商品ID
         * @param outTradeNo 第三方订单号
         * @param bsOrderNo 加币订单号
         */
        void onReceiveExchangeProductSuccess(String productId, String outTradeNo, String bsOrderNo);
    }

    public ReceiveGoogleProductHelper(Context context, ReceiveExchangeProductListener receiveExchangeProductListener) {
        mContext = context;
        mReceiveExchangeProductListener = receiveExchangeProductListener;
    }

    /**
     * 兑换商品
     *
     * @param cpServerId        服务器ID
     * @param cpServerName      服务器名称
     * @param outTradeNo        第三方订单号
     * @param productId         上架的商品ID
     * @param notifyUrl         异步回调或查询地址
     * @param extensionInfo     透传字段
     */
    public void receiveExchangeProduct(String cpServerId, String cpServerName, String outTradeNo, String productId,
                                       String notifyUrl, String extensionInfo) {
        // The fields are stored before the login check because every later callback, including the
        // failure logging, reads them rather than the arguments.
        mCpServerId = cpServerId;
        mCpServerName = cpServerName;
        mOutTradeNo = outTradeNo;
        mProductId = productId;
        mNotifyUrl = notifyUrl;
        mExtensionInfo = extensionInfo;
        // The login check relies on the uid: a null user or an empty uid fails with code 3 before
        // any billing connection is made.
        User user = UserModel.getInstance().getUser();
        String uid = null;
        if (user != null) {
            uid = user.getUid();
        }
        //验证用户是否登陆，未登录返回error
        if (TextUtils.isEmpty(uid)) {
            if (mReceiveExchangeProductListener != null) {
                mReceiveExchangeProductListener.onReceiveExchangeProductFail(3, mContext.getString(ResourceUtil.getStringId(mContext,
                        "gs_string_user_not_login_or_login_timeout")));
            }
            return;
        }

        // Pending purchases and a PurchasesUpdatedListener must be set before build, so this class
        // registers itself even though it ignores updates.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    //查询订单
                    queryPurchasesForReceive(mProductId);
                } else {
                    // No purchase has been chosen yet, so the pay-side and billing order numbers
                    // are logged blank, with step 1001 and the billing setup code.
                    CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1001,
                            "google_service_error", billingResult.getResponseCode(), "");
                    if (mReceiveExchangeProductListener != null) {
                        mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_google_service_error")));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection carries no billing code, so it is logged as step 1002 and
                // reported as code 2. No reconnect is attempted.
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1002,
                        "google_service_error", -9999, "");
                if (mReceiveExchangeProductListener != null) {
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * Looks through owned in-app purchases for the first one that matches productId and is still
     * missing order or account data. A match hands off to receiveProduct; otherwise the listener
     * gets a failure and the connection is closed.
     */
    private void queryPurchasesForReceive(String productId) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : list.size()));
                    // A null list alongside OK is kept separate from "no purchases": it is
                    // reported as a service error (code 2) instead of code 1.
                    if (list == null) {
                        //google服务异常,跟正常的没有兑换订单区分
                        CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1003,
                                "google_service_error", -9999, "");
                        if (mReceiveExchangeProductListener != null) {
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_google_service_error")));
                        }
                        endConnection();
                        return;
                    } else if (list.size() == 0) {
                        CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1004,
                                "query_result_no_orders", -9999, "");
                        if (mReceiveExchangeProductListener != null) {
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(1, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_no_redeem_orders")));
                        }
                        endConnection();
                        return;
                    }
                    // A purchase matches when its order id is empty, its account identifiers are
                    // null, or either identifier id is empty, and its first product id also equals
                    // productId. For example, a request for "gem_100" matches a purchase with an
                    // empty order id and products ["gem_100"], but skips a "gem_100" purchase
                    // whose order id and both identifiers are all set.
                    for (Purchase item : list) {
                        LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                        LogUtils.d(TAG, "google_order_id:" + item.getOrderId());
                        LogUtils.d(TAG, "deleloper_payload:" + item.getDeveloperPayload());
                        LogUtils.d(TAG, "origin_json:" + item.getOriginalJson());
                        if ((TextUtils.isEmpty(item.getOrderId())
                                || item.getAccountIdentifiers() == null
                                || TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedAccountId())
                                || TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedProfileId()))
                                && !item.getProducts().isEmpty()
                                && item.getProducts().get(0).equals(productId)) {
                            // 找到订单了
                            receiveProduct(item);
                            // Returning here skips the endConnection below on purpose, because the
                            // billing client is still needed to consume the purchase. The
                            // connection stays open until consume finishes or verification fails.
                            return;
                        }
                    }
                    //循环结束没有找到订单
                    CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1005,
                            "query_result_no_exchange_orders", -9999, "");
                    if (mReceiveExchangeProductListener != null) {
                        mReceiveExchangeProductListener.onReceiveExchangeProductFail(1, mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_no_redeem_orders")));
                    }
                } else {
                    CollectionApi.receive(mProductId, mOutTradeNo, "", "", billingResult.getResponseCode(),
                            "google_service_error", billingResult.getResponseCode(), "");
                    if (mReceiveExchangeProductListener != null) {
                        mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_google_service_error")));
                    }
                }
                // Closes the connection after a non-OK query or when no purchase matched.
                endConnection();
            }
        });
    }

    /**
     * 查询商品信息后验证订单
     * @param purchase 兑换订单
     */
    private void receiveProduct(Purchase purchase) {
        // A separate helper with its own connection is used for the price lookup, and it is ended
        // in both callbacks before moving on.
        GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(mContext);
        googleSkuHelper.querySkuDetail(mProductId, false, new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String productId, long priceAmountMicros, String priceCurrencyCode) {
                googleSkuHelper.endConnection();
                // Converts billing micros to hundredths of the currency unit. For example,
                // 4,990,000 micros / 10000 = 499.0, giving "499"; 4,995,000 gives 499.5, which
                // rounds to "500".
                String payMoney = String.valueOf(Math.round(priceAmountMicros / 10000.0));
                verifyPurchase(purchase, productId, payMoney, priceCurrencyCode);
            }

            @Override
            public void onQuerySkuFailed() {
                //查询商品信息失败，传空
                googleSkuHelper.endConnection();
                // A failed price lookup does not stop the redemption: it is logged as step 1006,
                // and verification still goes ahead with empty sku, price and currency.
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1006,
                        "onQuerySkuFailed", -9999, "");
                verifyPurchase(purchase, "", "", "");
            }
        });
    }

    /**
     * 消耗订单
     *
     * @param purchase 兑换订单
     * @param bsOrderNo 加币订单号
     */
    private void consumePurchase(final Purchase purchase, final String bsOrderNo) {
        // Consuming removes the purchase from the owned list, so the same purchase cannot be
        // redeemed twice. The outcome is only logged here, because the listener was already told
        // of success.
        LogUtils.d(TAG, "consumePurchase,start consume");
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    CollectionApi.receive(mProductId, mOutTradeNo, bsOrderNo, purchase.getOrderId(), 3000, "consume_order_success",
                            BillingResponseCode.OK, "");
                } else {
                    CollectionApi.receive(mProductId, mOutTradeNo, bsOrderNo, purchase.getOrderId(), 3001, "consume_order_failed",
                            billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                // Last step of a verified redemption, so the billing connection is closed whether
                // the consume succeeded or failed.
                endConnection();
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    /**
     * 调用g-sdk后台接口验证订单并加币
     * @param purchase 兑换订单
     * @param sku 商品信息
     * @param payMoney 商品价格（分）
     * @param payCurrency 货币符号
     */
    private void verifyPurchase(final Purchase purchase, String sku, String payMoney, String payCurrency) {
        // The user is read again here. If it is now null, access_key and username are left out of
        // the request instead of failing.
        User user = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("access_key", user.getAccessKey());
            params.put("username", user.getuName());
        }
        // A null role id or role name is sent as an empty string rather than being left out.
        params.put("role_id", GameModel.getRoleId() == null ? "" : GameModel.getRoleId());
        params.put("rolename", GameModel.getRoleName() == null ? "" : GameModel.getRoleName());
        params.put("cp_server_id", mCpServerId);
        params.put("cp_server_name", mCpServerName);
        params.put("product_id", mProductId);
        params.put("sku_detail", sku);
        params.put("pay_money", payMoney);
        params.put("pay_currency", payCurrency);
        params.put("out_trade_no", mOutTradeNo);
        params.put("notify_url", mNotifyUrl);
        params.put("extension_info", mExtensionInfo);
        // The purchase JSON is URI-decoded before sending, while the signature is sent unchanged
        // for the server to check.
        params.put("google_data", Uri.decode(purchase.getOriginalJson()));
        params.put("google_sign", purchase.getSignature());
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.ooap.verify", params,
                false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    String orderNo = (String) data.get("order_no");
                    // result stays -1 when check_result is missing, so only an explicit 0 counts
                    // as verified. For example, 1.0 becomes 1, which leads to failure code 4.
                    Double checkResult = (Double) data.get("check_result");
                    int result = -1;
                    if (checkResult != null) {
                        result = checkResult.intValue();
                    }
                    if (result == 0) {
                        //验证订单成功--消耗订单
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        CollectionApi.receive(mProductId, mOutTradeNo, orderNo, "", 2000,
                                "verify_order_success", BillingResponseCode.OK, "");
                        // Consumption is started before the success callback, and the listener is
                        // told of success without waiting for the consume result; consumePurchase
                        // closes the connection later.
                        consumePurchase(purchase, orderNo);
                        //验证成功即回调成功，不等待消耗结果
                        if (mReceiveExchangeProductListener != null) {
                            mReceiveExchangeProductListener.onReceiveExchangeProductSuccess(mProductId, mOutTradeNo, orderNo);
                        }
                    } else {
                        //验证失败--不进行下一步
                        CollectionApi.receive(mProductId, mOutTradeNo, orderNo, "", 2001,
                                "verify_order_failed,check_result=" + result, BillingResponseCode.OK, "");
                        if (mReceiveExchangeProductListener != null) {
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(4, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_receive_product_failed")));
                        }
                        // After a failed verification the purchase is left unconsumed and the
                        // billing connection is closed.
                        endConnection();
                    }
                } else {
                    // With null data the connection is only closed; no listener method is called
                    // on this path.
                    endConnection();
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // A failed request is logged as step 2002 with the server's code and message, then
                // reported as code 4.
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 2002, "verify_order_failed",
                        code, message);
                LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                if (mReceiveExchangeProductListener != null) {
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(4, mContext.getString(ResourceUtil.getStringId(mContext,
                            "gs_string_receive_product_failed")));
                }
                endConnection();
            }
        });
    }

    /**
     * The null guard lets this be called even when no client has been built.
     */
    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }


}
