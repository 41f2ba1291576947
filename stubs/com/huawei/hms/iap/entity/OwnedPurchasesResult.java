// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    /** each purchase as its InAppPurchaseData JSON */
    private final List<String> inAppPurchaseDataList;

    /**
     * Comes with no signature list or continuation token, unlike the real result.
     */
    public OwnedPurchasesResult(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }
}
