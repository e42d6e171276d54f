package com.gs.android.googlepaylib;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks Play for products' details. The caller ends the connection when it has the answer.
 */
public class GoogleSkuHelper {
    private final String TAG = this.getClass().getSimpleName();
    private final BillingClient billingClient;

    public GoogleSkuHelper(Context context) {
        // The builder requires a listener; no purchase flow is started here.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener((billingResult, list) -> {
                }).build();
    }

    /**
     * Connects, then queries the products of one type. A setup that is not OK is answered with its
     * result and no products.
     */
    public void queryProductDetails(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    listener.onProductDetailsResponse(billingResult, new ArrayList<>());
                    return;
                }
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String productId : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(productType).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(products).build(), listener);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A query under way is answered with its own error code.
                LogUtils.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void querySkuDetail(String productId, boolean isSubs, QuerySkuDetailListener listener) {
        String productType = isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        queryProductDetails(Collections.singletonList(productId), productType, (billingResult, list) -> {
            LogUtils.d(TAG, "querySkuDetail,code=" + billingResult.getResponseCode() + ",size=" + list.size());
            // Only a one-time offer carries the price asked for.
            ProductDetails.OneTimePurchaseOfferDetails offer = list.isEmpty() ? null : list.get(0).getOneTimePurchaseOfferDetails();
            if (billingResult.getResponseCode() != BillingResponseCode.OK || offer == null) {
                listener.onQuerySkuFailed();
                return;
            }
            listener.onQuerySkuSuccess(productId, offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
