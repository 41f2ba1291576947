// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
// The IAP client of a local Iap.Store that only tests fill: the environment is ready while the
// player is signed in to HUAWEI ID (else the failure's resolution is the sign-in page), products
// and owned purchases are those a test added, a consume removes an owned purchase, a purchase
// intent opens a purchase page, and a purchase result is whatever that page's answer carries.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Iap {
    public static final String ACTION_PAY = "com.huawei.hms.iap.PAY";

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    public static class IapClient {

        public Task<Boolean> isEnvReady() {
            if (Store.signedIn) {
                return Task.forResult(true);
            }
            return Task.forException(new IapApiException(new Status(60050, "HUAWEI ID not signed in", new Intent(AccountAuthService.ACTION_SIGN_IN))));
        }

        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            List<ProductInfo> found = new ArrayList<>();
            for (String productId : req.getProductIds()) {
                ProductInfo product = Store.products.get(productId);
                if (product != null && product.getPriceType() == req.getPriceType()) {
                    found.add(product);
                }
            }
            return Task.forResult(new ProductInfoResult(found));
        }

        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            List<String> found = new ArrayList<>();
            for (String purchase : Store.owned) {
                if (Store.parse(purchase).getKind() == req.getPriceType()) {
                    found.add(purchase);
                }
            }
            return Task.forResult(new OwnedPurchasesResult(found));
        }

        public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            Iterator<String> it = Store.owned.iterator();
            while (it.hasNext()) {
                if (Store.parse(it.next()).getPurchaseToken().equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.forResult(null);
                }
            }
            return Task.forException(new IapApiException(new Status(60052, "not owned: " + req.getPurchaseToken(), null)));
        }

        public Task<Boolean> isSandboxActivated(IsSandboxActivatedReq req) {
            // Always false, whatever the account, while the real client asks the service about
            // sandbox testing.
            return Task.forResult(false);
        }

        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            // Neither sign-in nor a known product is checked here, though the real client fails
            // such a request.
            Intent page = new Intent(ACTION_PAY).putExtra("productId", req.getProductId()).putExtra("priceType", req.getPriceType());
            return Task.forResult(new PurchaseIntentResult(new Status(0, "", page)));
        }

        /** the purchase page's answer: "returnCode", "inAppPurchaseData" and "errMsg" */
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
            return new PurchaseResultInfo(IapClientHelper.parseRespCodeFromIntent(intent), intent.getStringExtra("inAppPurchaseData"), intent.getStringExtra("errMsg"));
        }
    }

    public static final class Store {
        static final Map<String, ProductInfo> products = new LinkedHashMap<>();
        static final List<String> owned = new ArrayList<>();
        static boolean signedIn = true;

        private Store() {
        }

        public static void addProduct(ProductInfo product) {
            products.put(product.getProductId(), product);
        }

        /** a purchase as its InAppPurchaseData JSON */
        public static void addOwnedPurchase(String inAppPurchaseData) {
            owned.add(inAppPurchaseData);
        }

        public static List<String> getOwnedPurchases() {
            return new ArrayList<>(owned);
        }

        public static void setSignedIn(boolean signedIn) {
            Store.signedIn = signedIn;
        }

        public static void reset() {
            products.clear();
            owned.clear();
            signedIn = true;
        }

        static InAppPurchaseData parse(String purchase) {
            try {
                return new InAppPurchaseData(purchase);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
