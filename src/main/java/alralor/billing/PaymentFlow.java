/*
 * Drives one purchase from the product query to delivery. queryProducts fills productTypes, which
 * finish later reads to choose between acknowledging (subscriptions) and consuming (everything
 * else), so the query should run before purchase. BillingManager reports back through the
 * PurchaseCallback methods. A new purchase and a recovered one both go to finish, which keeps the
 * purchase in current until onConsumeFinished or the acknowledge callback calls end. When the
 * constructor leaves billingManager null, every step goes to HuaweiIapHelper instead, and none of
 * the Play callbacks run.
 */
package alralor.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alralor.util.PnLog;
import huawei.HuaweiHelper;
import huawei.HuaweiIapHelper;
import pn.sdk.PnApi;

/**
 * One payment of the payment page: it queries the page's products and buys one, and carries each
 * result of its BillingManager on. A paid purchase is consumed (acknowledged, for a subscription)
 * and the game then hears AlraLorPaymentNotification with the product, the nonce, the game's order
 * id (cpid) and the store's order id; a failure or a cancel ends in the failure broadcast. A
 * purchase of the product that is still unconsumed is recovered instead of bought again. On a
 * Huawei build the steps go through HuaweiIapHelper.
 */
public class PaymentFlow implements PurchaseCallback {
    private static final String TAG = "AlraLor PaymentFlow";
    private final Activity activity;
    private final String cpid;
    private final String nonce;
    private final BillingManager billingManager;
    /** product id to type ("inapp" or "subs"), from the products queried */
    private final Map<String, String> productTypes = new HashMap<>();
    /**
     * The purchase last passed to finish. onConsumeFinished ends this one, since the consume
     * callback carries only a token and a code.
     */
    private Purchase current;

    public PaymentFlow(Activity activity, String cpid, String nonce) {
        this.activity = activity;
        this.cpid = cpid;
        this.nonce = nonce;
        // Null marks a Huawei build, and every method tests this first to choose its path.
        this.billingManager = HuaweiHelper.shouldUseHuawei() ? null : new BillingManager(activity, this);
    }

    public void queryProducts(List productIds, final ProductsCallback callback) {
        // Huawei results go straight to the caller, so productTypes stays empty on this path.
        if (billingManager == null) {
            HuaweiIapHelper.getInstance().queryWithProductsByIds(activity, productIds, callback);
            return;
        }
        billingManager.queryProducts(productIds, new ProductsCallback() {
            @Override
            public void onResult(List products) {
                // A null list leaves the map as it was and still reaches the caller, which then
                // sees the null.
                if (products != null) {
                    for (Object product : products) {
                        JSONObject json = (JSONObject) product;
                        // A later query for the same id overwrites its type.
                        productTypes.put(json.optString("productId"), json.optString("type"));
                    }
                }
                callback.onResult(products);
            }
        });
    }

    public void purchase(final String productId) {
        if (billingManager == null) {
            // On success the listener gets a PurchaseResultInfo, which finishHuawei handles. A
            // failure sends the failure broadcast.
            HuaweiIapHelper.getInstance().checkEnvironment(activity, productId, 0, new HuaweiIapHelper.ProductInfoListener<PurchaseResultInfo>() {
                @Override
                public void onSuccess(PurchaseResultInfo result) {
                    finishHuawei(result);
                }

                @Override
                public void onFail(Exception e) {
                    PnLog.error(TAG, "huawei purchase failed: " + e.getMessage());
                    PnApi.getInstance().sendPaymentFailedBroadcast();
                }
            });
            return;
        }
        // Unconsumed purchases are checked first, so a purchase paid earlier but never delivered
        // is delivered now instead of being bought twice.
        billingManager.queryUnconsumedPurchases(new UnconsumedPurchasesCallback() {
            @Override
            public void onResult(List purchases) {
                if (purchases != null) {
                    for (Object item : purchases) {
                        Purchase purchase = (Purchase) item;
                        // The first unconsumed purchase that contains the product wins. Its order
                        // id goes into BillingManager.pendingSkus before finish runs.
                        if (purchase.getProducts().contains(productId)) {
                            PnLog.debug(TAG, "recovering order " + purchase.getOrderId());
                            BillingManager.pendingSkus.add(purchase.getOrderId());
                            finish(purchase);
                            return;
                        }
                    }
                }
                // A product that queryProducts never returned is treated as a one-time product.
                String type = productTypes.containsKey(productId) ? productTypes.get(productId) : "inapp";
                billingManager.querySkuDetails(type, productId, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List productDetails) {
                        // Only an OK result with at least one product starts the flow, and only
                        // the first product is bought.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && productDetails != null && !productDetails.isEmpty()) {
                            billingManager.launchPurchaseFlow((ProductDetails) productDetails.get(0));
                        } else {
                            // An OK result with no products is reported as ITEM_UNAVAILABLE, so
                            // the failure path always gets a code other than OK.
                            onBillingError(billingResult.getResponseCode() == BillingResponseCode.OK ? BillingResponseCode.ITEM_UNAVAILABLE : billingResult.getResponseCode());
                        }
                    }
                });
            }
        });
    }

    private void finish(final Purchase purchase) {
        // Stored before consuming, so that onConsumeFinished can deliver it.
        current = purchase;
        // The type is looked up for the purchase's first product only. A type other than subs, or
        // no type at all, takes the consume branch.
        String productId = purchase.getProducts().get(0);
        if (TextUtils.equals(productTypes.get(productId), "subs")) {
            billingManager.acknowledgePurchase(purchase.getPurchaseToken(), new BillingManager.ConfirmCallback() {
                @Override
                public void onConfirmed() {
                    end(purchase);
                }
            });
        } else {
            // The result comes back through onConsumeFinished, not here.
            billingManager.consumePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
        }
    }

    /** A paid Huawei purchase (return code 0) is delivered, then consumed. */
    private void finishHuawei(PurchaseResultInfo result) {
        try {
            // Any return code but 0 is logged and then reported as a failure below.
            if (result.getReturnCode() == 0) {
                InAppPurchaseData data = new InAppPurchaseData(result.getInAppPurchaseData());
                // Delivery is broadcast before the consume call, and the outcome of the consume is
                // not checked here.
                PnApi.getInstance().sendPaymentEndBroadcast2(data.getProductId(), nonce, cpid, data.getOrderID());
                HuaweiIapHelper.getInstance().consumeOwnedPurchase(activity, data.getPurchaseToken());
                return;
            }
            PnLog.error(TAG, "huawei purchase result " + result.getReturnCode() + ": " + result.getErrMsg());
        } catch (JSONException e) {
            PnLog.error(TAG, "huawei purchase data: " + e.getMessage());
        }
        PnApi.getInstance().sendPaymentFailedBroadcast();
    }

    private void end(Purchase purchase) {
        // The broadcast carries the first product, the nonce and cpid given to the constructor,
        // and the store's order id.
        PnApi.getInstance().sendPaymentEndBroadcast2(purchase.getProducts().get(0), nonce, cpid, purchase.getOrderId());
    }

    @Override
    public void onPurchased(Purchase purchase) {
        // Null means a successful update held no purchase, and this is still reported as a
        // failure.
        if (purchase == null) {
            PnApi.getInstance().sendPaymentFailedBroadcast();
        } else {
            finish(purchase);
        }
    }

    @Override
    public void onBillingError(int code) {
        PnLog.error(TAG, "billing error " + code);
        PnApi.getInstance().sendPaymentFailedBroadcast();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Connection changes are only logged, so a lost connection does not fail the payment here.
        PnLog.debug(TAG, "billing service connected: " + connected);
    }

    @Override
    public void onConsumeFinished(String purchaseToken, int code) {
        // Any code other than OK, or no stored purchase, ends in the failure broadcast.
        if (code == BillingResponseCode.OK && current != null) {
            end(current);
        } else {
            PnApi.getInstance().sendPaymentFailedBroadcast();
        }
    }

    @Override
    public void onPurchaseFlowStarted() {
        PnLog.debug(TAG, "purchase flow started");
    }
}
