/* Stand-in for Play's billing library: see BillingClient. A purchase read from Play's JSON. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId", null);
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    /**
     * Reads only "purchaseToken"; the library tries "token" first, then falls back to this key.
     */
    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    /**
     * The ids under "productIds", or the one under "productId".
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = mParsedJson.optJSONArray("productIds");
        if (ids == null) {
            // With neither key this adds one empty id, where the library returns an empty list.
            products.add(mParsedJson.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        }
        return products;
    }

    /**
     * @return null when the purchase has neither obfuscated id
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = mParsedJson.optString("obfuscatedAccountId", null);
        String profileId = mParsedJson.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }
}
