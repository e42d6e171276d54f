package com.gs.android.base.model;

import com.google.gson.Gson;

/**
 * One product's details as Play gives them.
 */
public class SkuDetailsEntity {
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * @param price             the formatted price, with its currency sign
     * @param priceAmountMicros the price in millionths of the currency unit
     */
    public SkuDetailsEntity(String productId, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * The fields as one JSON object's text, keyed by their names.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
