/*
 * Finds owned in-app purchases that lack an order id or full account identifiers, and reports
 * their product ids to QueryExchangeProductsListener as redeemable. queryExchangePurchase builds a
 * BillingClient on first use and starts a connection. Only a successful setup leads on to
 * queryPurchasesForExchange, which filters the purchases, reports one result and then ends the
 * connection. Failures reach the listener as code 1 (nothing to redeem) or code 2 (billing service
 * problem), each with a localized message. Outcomes are also sent to CollectionApi with a numeric
 * step code. onPurchasesUpdated does nothing, because no purchase flow is launched here.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询兑换商品工具类
 */
public class QueryExchangeProductHelper implements PurchasesUpdatedListener {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    /**
     * Created on the first queryExchangePurchase call and kept in this field afterwards;
     * endConnection closes it but leaves the reference in place.
     */
    private BillingClient billingClient;
    /**
     * May be null; every callback site checks it first, so a null listener only loses the result,
     * not the logging.
     */
    private final QueryExchangeProductsListener mQueryExchangeProductsListener;

    public interface QueryExchangeProductsListener {
        /**
         * 查询兑换商品失败
         *
         * @param code    错误码 1：无可兑换订单，2：google服务错误
         * @param message 错误信息
         */
        void onQueryExchangeProductsFail(int code, String message);

        /**
         * 查询可兑换商品成功
         *
         * @param productList 可兑换商品列表 productId
         */
        void onQueryExchangeProductsSuccess(List<String> productList);
    }

    public QueryExchangeProductHelper(Context context, QueryExchangeProductsListener queryExchangeProductsListener) {
        mContext = context;
        mQueryExchangeProductsListener = queryExchangeProductsListener;
    }

    /**
     * Asynchronous: the result arrives later on the listener, never as a return value. Each call
     * registers a fresh state listener and starts a connection on the shared client.
     */
    public void queryExchangePurchase() {
        if (billingClient == null) {
            // The billing library requires pending purchases to be enabled and a
            // PurchasesUpdatedListener to be set before build, so this class passes itself even
            // though it ignores updates.
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                // Only OK moves on to the purchase query. Any other setup code is logged as step
                // 1001 with the raw response code and is reported as code 2.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    queryPurchasesForExchange();
                } else {
                    CollectionApi.simpleLogWithAction("query_exchange", false, 1001, "google_service_error," +
                            "google_response_code=" + billingResult.getResponseCode());
                    if (mQueryExchangeProductsListener != null) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_google_service_error")));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is logged as step 1002 and reported as a service error
                // (code 2). No reconnect is attempted.
                CollectionApi.simpleLogWithAction("query_exchange", false, 1002, "onBillingServiceDisconnected");
                if (mQueryExchangeProductsListener != null) {
                    mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                            "gs_string_google_service_error")));
                }
            }
        });
    }

    private void queryPurchasesForExchange() {
        // Only INAPP purchases are queried, so subscriptions are never examined.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : list.size()));
                    // A null list alongside an OK code is treated as a service error (code 2)
                    // rather than as "no orders", so callers can tell the two cases apart.
                    if (list == null) {
                        //google服务异常,跟正常的没有兑换订单区分
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1003, "google_service_error");
                        if (mQueryExchangeProductsListener != null) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_google_service_error")));
                        }
                        endConnection();
                        return;
                    } else if (list.size() == 0) {
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1004, "no_orders");
                        if (mQueryExchangeProductsListener != null) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_no_redeem_orders")));
                        }
                        endConnection();
                        return;
                    }
                    List<String> productList = new ArrayList<>();
                    // A purchase counts as redeemable when its order id is empty, its account
                    // identifiers are null, or either of the two identifier ids is empty, and it
                    // also has at least one product. Only the first product id is taken. For
                    // example, a purchase with an order id set but an empty profile id and
                    // products [a, b] adds only "a".
                    for (Purchase item : list) {
                        LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                        LogUtils.d(TAG, "google_order_id:" + item.getOrderId());
                        LogUtils.d(TAG, "developer_payload:" + item.getDeveloperPayload());
                        LogUtils.d(TAG, "origin_json:" + item.getOriginalJson());
                        // The isEmpty check on products runs before get(0) can be reached, so a
                        // purchase with no products is skipped instead of throwing.
                        if ((TextUtils.isEmpty(item.getOrderId())
                                || item.getAccountIdentifiers() == null
                                || TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedAccountId())
                                || TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedProfileId()))
                                && !item.getProducts().isEmpty()) {
                            // 只添加缺少订单号或账号信息的订单
                            CollectionApi.simpleLogWithAction("query_exchange", true, 1007, "add product " + item.getProducts().get(0));
                            productList.add(item.getProducts().get(0));
                        }
                    }
                    // Purchases existed, but every one had a full order id and account data, so
                    // there is nothing to redeem: code 1, step 1005.
                    if (productList.size() == 0) {
                        //返回成功但是没有兑换订单
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1005, "no_exchange_orders");
                        if (mQueryExchangeProductsListener != null) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext,
                                    "gs_string_no_redeem_orders")));
                        }
                        endConnection();
                        return;
                    }
                    // With a null listener the success path neither logs nor reports, but the
                    // connection is still closed at the end.
                    if (mQueryExchangeProductsListener != null) {
                        CollectionApi.simpleLogWithAction("query_exchange", true, 1000, "query_exchange_orders_success,size is " + productList.size());
                        mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(productList);
                    }
                } else {
                    // A non-OK query is logged with the billing response code as both step code
                    // and detail, and reported as code 2.
                    CollectionApi.simpleLogWithAction("query_exchange", false, billingResult.getResponseCode(), "google_service_error");
                    if (mQueryExchangeProductsListener != null) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext,
                                "gs_string_google_service_error")));
                    }
                }
                // Reached by the success and non-OK paths; the early-return branches above close
                // the connection themselves before returning.
                endConnection();
            }
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * The null guard lets this be called even if no client was ever built.
     */
    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
