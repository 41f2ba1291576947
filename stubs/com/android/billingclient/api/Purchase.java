// Stand-in for Google Play Billing's Purchase: it carries its JSON, and every accessor reads from it.
// Not the real library; see README "Stand-ins".
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    /** order id */
    public String b() {
        return json.optString("orderId");
    }

    /** acknowledged */
    public boolean h() {
        return json.optBoolean("acknowledged", false);
    }

    /** product ids */
    public List<String> d() {
        List<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    /** purchase state: 0 unspecified, 1 purchased, 2 pending */
    public int e() {
        return json.optInt("purchaseState", 0);
    }

    /** developer payload */
    public String a() {
        return json.optString("developerPayload");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
