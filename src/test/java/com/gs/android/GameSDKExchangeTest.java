/*
 * Drives GameSDK's redemption calls against the billing test store and a local PayServer, then
 * reads what reached Unity through UnityMessages.await. setUp resets the shared static state and
 * points Host.payHost at a fresh server, and tearDown stops it. The tests pin down which purchases
 * are listed, the failure codes Unity sees, and that a purchase leaves the store only after a
 * successful redemption.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.unity3d.player.UnityPlayer;
import com.valmetia.unityinteraction.Unity2Android;
import com.valmetia.unityinteraction.UnityMessages;
import com.valmetia.unityinteraction.tools.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import payserver.PayServer;

/**
 * Redeemable purchases, through GameSDK with the bridge's callback, read where Unity gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKExchangeTest {
    /**
     * gem_1's purchase, with no account or profile ids; with the signature "sig" it is redeemed,
     * and with an empty one it fails.
     */
    private static final String GEM = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseToken\":\"t1\"}";
    private PayServer mPayServer;

    @Before
    public void setUp() throws Exception {
        // Also clears the user, so each test starts logged out.
        UnityMessages.reset();
        mPayServer = new PayServer();
        // Static, so the redemption started through GameSDK reaches this test's server.
        Host.payHost = mPayServer.getHost();
    }

    @After
    public void tearDown() {
        mPayServer.stop();
    }

    private static void receiveGem() {
        // Cleared so the next await can't match a message left by an earlier call in the same
        // test.
        UnityPlayer.sMessages.clear();
        // Evaluating Unity2Android.getActivity loads Unity2Android, whose static block installs
        // SdkCallback on GameSDK, so the reports reach UnityPlayer.sMessages.
        GameSDK.getInstance().receiveExchangeProduct(Unity2Android.getActivity(), "s1", "Server 1", "out-1", "gem_1", "https://game.test/notify", "ext");
    }

    private static String failureCode() throws InterruptedException {
        // p1 of the failure's args is the error code as a string.
        return JsonUtils.parse(UnityMessages.await("onReceiveExchangeProductFailure")).get("p1");
    }

    @Test
    public void queryListsPurchasesWithoutAccountIds() throws Exception {
        BillingClient.sPurchases.add(new Purchase(GEM, "sig"));
        BillingClient.sPurchases.add(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"gem_2\",\"purchaseToken\":\"t2\"}", "sig"));
        // This purchase carries account and profile ids and is expected absent from the list,
        // leaving only gem_1 and gem_2.
        BillingClient.sPurchases.add(new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"gem_3\",\"purchaseToken\":\"t3\","
                + "\"obfuscatedAccountId\":\"acc\",\"obfuscatedProfileId\":\"pro\"}", "sig"));

        GameSDK.getInstance().queryExchangeProducts(Unity2Android.getActivity());

        assertEquals(Arrays.asList("gem_1", "gem_2"), JsonUtils.parseArray(UnityMessages.await("onQueryExchangeProductsSuccess")));
    }

    @Test
    public void queryOfAnEmptyStoreHasNoOrders() throws Exception {
        // With an empty store, failure code 1 and "No orders to redeem" are expected rather than
        // an empty list.
        GameSDK.getInstance().queryExchangeProducts(Unity2Android.getActivity());

        Map<String, String> failure = JsonUtils.parse(UnityMessages.await("onQueryExchangeProductsFailure"));
        assertEquals("1", failure.get("p1"));
        assertEquals("No orders to redeem", failure.get("p2"));
    }

    @Test
    public void redeemVerifiesAndConsumesOnce() throws Exception {
        UserModel.getInstance().setUser(new User("42", "amy", "key"));
        BillingClient.sPurchases.add(new Purchase(GEM, "sig"));
        BillingClient.sProducts.add(new ProductDetails("gem_1", "$1.99", 1990000, "USD"));

        receiveGem();

        Map<String, String> success = JsonUtils.parse(UnityMessages.await("onReceiveExchangeProductSuccess"));
        assertEquals("gem_1", success.get("p1"));
        assertEquals("out-1", success.get("p2"));
        // BS1 is the pay server's order number, the third argument of the success.
        assertEquals("BS1", success.get("p3"));
        // Runs main-looper work left after the success message before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingClient.sPurchases.isEmpty());
        // A second redemption of the consumed purchase fails with code 1, as an empty store does.
        receiveGem();
        assertEquals("1", failureCode());
    }

    @Test
    public void redeemWithoutUserStartsNoConnection() throws Exception {
        BillingClient.sPurchases.add(new Purchase(GEM, "sig"));

        receiveGem();

        // Checked after the failure: no work is left queued on the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("3", failureCode());
    }

    @Test
    public void redeemThatFailsVerificationKeepsThePurchase() throws Exception {
        UserModel.getInstance().setUser(new User("42", "amy", "key"));
        // An empty signature makes the redemption fail with code 4.
        BillingClient.sPurchases.add(new Purchase(GEM, ""));

        receiveGem();
        assertEquals("4", failureCode());

        // With the server stopped, even a properly signed purchase fails with code 4, and in both
        // cases the purchase stays in the store.
        mPayServer.stop();
        BillingClient.sPurchases.set(0, new Purchase(GEM, "sig"));
        receiveGem();
        assertEquals("4", failureCode());
        assertEquals(1, BillingClient.sPurchases.size());
    }
}
