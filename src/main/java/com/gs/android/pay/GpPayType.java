package com.gs.android.pay;

import com.android.billingclient.api.BillingClient;

/**
 * The product types GameSDK asks Play about.
 */
public class GpPayType {
    public static final String INAPP = BillingClient.ProductType.INAPP;
}
