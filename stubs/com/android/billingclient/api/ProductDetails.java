/* Stand-in for Play's billing library: see BillingClient. A one-time product with its price. */
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    public ProductDetails(String productId, String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        mProductId = productId;
        mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * Never null here, while the library gives null for products with no one-time offer, such as
     * subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        private OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
