/*
 * Calls the QueryProductSkuDetails action through Unity2Android.call with a JSON array of product
 * ids, then reads Unity's messages. Each test starts from a reset store, user and message list,
 * and the store's contents or setup code decide whether Unity gets the product list or the setup
 * error.
 */
package com.valmetia.unityinteraction.logic;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.UnityMessages;
import com.valmetia.unityinteraction.tools.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkQueryProductSkuDetailsTest {

    @Before
    public void setUp() {
        UnityMessages.reset();
    }

    @Test
    public void unityGetsTheProductsPlayHas() throws Exception {
        // The store holds only a and b.
        BillingClient.sProducts.add(new ProductDetails("a", "$0.99", 990000, "USD"));
        BillingClient.sProducts.add(new ProductDetails("b", "€1.99", 1990000, "EUR"));

        // The call returns 1 right away, while the products arrive later in a message; zz is not
        // in the store, so two entries are expected, in request order.
        assertEquals(1, Unity2Android.call("QueryProductSkuDetails", "[\"a\",\"b\",\"zz\"]"));

        List<String> entries = JsonUtils.parseArray(UnityMessages.await("queryProductSkuDetailsSuccess"));
        assertEquals(2, entries.size());
        Map<String, String> b = JsonUtils.parse(entries.get(1));
        assertEquals("a", JsonUtils.parse(entries.get(0)).get("productId"));
        assertEquals("b", b.get("productId"));
        assertEquals("€1.99", b.get("price"));
        // Numbers arrive as strings: 1990000 micros is 1.99 EUR.
        assertEquals("1990000", b.get("priceAmountMicros"));
        assertEquals("EUR", b.get("priceCurrencyCode"));
    }

    @Test
    public void unityGetsTheSetupError() throws Exception {
        // A failed setup: the fail message carries Play's code, 3 for BILLING_UNAVAILABLE.
        BillingClient.sSetupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;

        Unity2Android.call("QueryProductSkuDetails", "[\"a\"]");

        assertEquals("3", JsonUtils.parse(UnityMessages.await("queryProductSkuDetailsFail")).get("p1"));
    }
}
