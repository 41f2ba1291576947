// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
// Reads a purchase's InAppPurchaseData JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        this.json = new JSONObject(inAppPurchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getKind() {
        return json.optInt("kind");
    }
}
