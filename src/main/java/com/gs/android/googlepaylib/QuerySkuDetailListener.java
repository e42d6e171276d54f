package com.gs.android.googlepaylib;

public interface QuerySkuDetailListener {

    /**
     * @param priceAmountMicros the price in millionths of the currency unit
     */
    void onQuerySkuSuccess(String productId, long priceAmountMicros, String priceCurrencyCode);

    /**
     * Setup or the query was not OK, or Play has no such product.
     */
    void onQuerySkuFailed();
}
