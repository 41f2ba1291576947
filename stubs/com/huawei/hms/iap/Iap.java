// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
// The IAP client of a user who owns nothing: the environment is ready, no product or purchase is
// found, a consume fails as not owned, and a purchase result is whatever its intent says.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.util.IapClientHelper;

import java.util.ArrayList;
import java.util.List;

public class Iap {

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    public static class IapClient {

        public Task<Boolean> isEnvReady() {
            return Task.forResult(true);
        }

        public Task<List<String>> obtainProductInfo(ProductInfoReq req) {
            return Task.forResult(new ArrayList<String>());
        }

        public Task<List<String>> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return Task.forResult(new ArrayList<String>());
        }

        public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return Task.forException(new ApiException(60051, "not owned: " + req.getPurchaseToken()));
        }

        public Task<Boolean> isSandboxActivated(IsSandboxActivatedReq req) {
            return Task.forResult(false);
        }

        public int parsePurchaseResultInfoFromIntent(Intent intent) {
            return IapClientHelper.parseRespCodeFromIntent(intent);
        }
    }
}
