// Stand-in for Google Play Billing's ProductDetails (obfuscated name e_2), built from its JSON:
// productId, type ("inapp" or "subs"), title, price, and for subscriptions the offer tokens in
// "offerTokens". Not the real library; see README "Stand-ins".
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class e_2 {
    private final String originalJson;
    private final JSONObject json;

    public e_2(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /** subscription offers; null for an in-app product */
    public List<d_2> e() {
        JSONArray tokens = json.optJSONArray("offerTokens");
        if (tokens == null) {
            return null;
        }
        List<d_2> offers = new ArrayList<>();
        for (int i = 0; i < tokens.length(); i++) {
            offers.add(new d_2(tokens.optString(i)));
        }
        return offers;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + originalJson + "'}";
    }

    /** a subscription offer */
    public static class d_2 {
        private final String offerToken;

        d_2(String offerToken) {
            this.offerToken = offerToken;
        }

        /** offer token */
        public String a() {
            return offerToken;
        }
    }
}
