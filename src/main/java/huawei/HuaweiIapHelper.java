/*
 * Wraps the HMS in-app purchase client for queries, consumption and purchases, and reports every
 * asynchronous outcome through small listener interfaces. A purchase runs checkEnvironment, then
 * checkEnvReady, then createPurchaseIntent, which stores the caller's listener in pendingListeners
 * and opens the payment page. The host activity must forward its result to onActivityResult, which
 * removes that listener and hands it the parsed result. Product queries go through
 * queryProductsDetails, which maps price-type codes before calling queryProductInfo. One shared
 * instance holds the pending-listener map, so a second purchase started before the first returns
 * replaces the first listener.
 */
package huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import alralor.billing.ProductsCallback;
import alralor.util.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HuaweiIapHelper {
    /**
     * Volatile so that double-checked locking in getInstance never exposes a half-built instance
     * to another thread.
     */
    private static volatile HuaweiIapHelper instance;
    private final String logTag = "AlraLor HuaweiIAPHelper";
    /**
     * These request codes let onActivityResult tell the purchase page's result apart from a
     * sign-in resolution's result.
     */
    private final int purchaseRequestCode = 6666;
    private final int resolutionRequestCode = 7777;
    /**
     * Maps a boxed request code to the listener waiting on that page. Only purchaseRequestCode is
     * ever stored, so the map holds at most one entry.
     */
    private HashMap pendingListeners = new HashMap();

    /**
     * Result of checkEnvReady: onSuccess means the IAP environment is usable, and onFail gets the
     * exception after any resolution page was opened.
     */
    public interface EnvReadyListener {
        void onSuccess();

        void onFail(Exception e);
    }

    /**
     * Receives the owned purchases of the single price type that was queried.
     */
    public interface OwnedPurchasesListener {
        void onSuccess(OwnedPurchasesResult result);

        void onFail(Exception e);
    }

    /**
     * The products found (a List of ProductInfo), or for a purchase that checkEnvironment started,
     * its PurchaseResultInfo.
     */
    public interface ProductInfoListener<T> {
        void onSuccess(T result);

        void onFail(Exception e);
    }

    /**
     * Lazily creates the shared instance, taking the lock only while the instance is still null.
     */
    public static HuaweiIapHelper getInstance() {
        if (instance == null) {
            synchronized (HuaweiIapHelper.class) {
                if (instance == null) {
                    instance = new HuaweiIapHelper();
                }
            }
        }
        return instance;
    }

    /**
     * On failure, a resolvable error opens its resolution page, yet onFail still fires at once.
     * The resolution's result is only logged in onActivityResult, so the caller must retry the
     * purchase itself.
     */
    private void checkEnvReady(final Activity activity, final EnvReadyListener envReadyListener) {
        PnLog.debug("AlraLor HuaweiIAPHelper", "isEnvReady()");
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                envReadyListener.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "isEnvReady failed: " + e.getMessage());
                // Not signed in to HUAWEI ID: its resolution is the sign-in page.
                if (e instanceof IapApiException && ((IapApiException) e).getStatus().hasResolution()) {
                    startResolution(activity, ((IapApiException) e).getStatus(), resolutionRequestCode);
                }
                envReadyListener.onFail(e);
            }
        });
    }

    /**
     * A send failure is only logged. No listener hears of it, and a purchase listener already
     * stored stays in pendingListeners.
     */
    private void startResolution(Activity activity, Status status, int requestCode) {
        try {
            status.startResolutionForResult(activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            PnLog.error("AlraLor HuaweiIAPHelper", "startResolutionForResult failed: " + e.getMessage());
        }
    }

    /**
     * Hands the listener the raw List of ProductInfo from the result. priceType must already be a
     * Huawei price type, not one of the negative codes.
     */
    private void queryProductInfo(Activity activity, List productIds, int priceType, final ProductInfoListener productInfoListener) {
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(priceType);
        productInfoReq.setProductIds(productIds);
        Iap.getIapClient(activity).obtainProductInfo(productInfoReq).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                productInfoListener.onSuccess(((ProductInfoResult) result).getProductInfoList());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "obtainProductInfo failed: " + e.getMessage());
                productInfoListener.onFail(e);
            }
        });
    }

    /**
     * Codes outside 0 to 2 only skip the log line; the request is still sent with that value.
     */
    private void queryOwnedPurchasesByType(Activity activity, int priceType, final OwnedPurchasesListener ownedPurchasesListener) {
        if (priceType == 0) {
            PnLog.info("AlraLor HuaweiIAPHelper", "obtainOwnedOtherPurchases(),priceType: IN_APP_CONSUMABLE");
        }
        if (priceType == 1) {
            PnLog.info("AlraLor HuaweiIAPHelper", "obtainOwnedOtherPurchases(),priceType: IN_APP_NONCONSUMABLE");
        }
        if (priceType == 2) {
            PnLog.info("AlraLor HuaweiIAPHelper", "obtainOwnedOtherPurchases(),priceType: IN_APP_SUBSCRIPTION");
        }
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);
        Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                ownedPurchasesListener.onSuccess((OwnedPurchasesResult) result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "obtainOwnedPurchases failed: " + e.getMessage());
                ownedPurchasesListener.onFail(e);
            }
        });
    }

    /**
     * Logs the request, maps the price type, then queries and passes on the accumulated list.
     * Failures pass straight to the listener.
     */
    private void queryProductsDetails(final Activity activity, List productIds, int priceType, List detailsList, final ProductInfoListener productInfoListener) {
        int resolvedPriceType = 1;
        PnLog.debug("AlraLor HuaweiIAPHelper", String.format(Locale.CHINA, "queryProductsDetailsAsync(), priceType: %s", priceType));
        if (productIds != null) {
            PnLog.verbose("AlraLor HuaweiIAPHelper", "productIdList size: " + productIds.size());
            Iterator it = productIds.iterator();
            while (it.hasNext()) {
                PnLog.verbose("AlraLor HuaweiIAPHelper", "productId:" + it.next());
            }
        }
        // Negative codes map to Huawei price types; -2 keeps the default of 1.
        if (priceType == -1) {
            resolvedPriceType = 0;
        } else if (priceType == -2) {
        } else if (priceType == -3) {
            resolvedPriceType = 2;
        } else {
            // Non-negative codes pass through unchanged; for example, queryWithProductsByIds sends
            // 0, which stays 0 (consumable).
            resolvedPriceType = priceType;
        }
        // A null list is replaced by a fresh one. Otherwise new products are appended after its
        // existing entries, and that same list object is passed on.
        if (detailsList == null) {
            detailsList = new ArrayList();
        }
        final List details = detailsList;
        queryProductInfo(activity, productIds, resolvedPriceType, new ProductInfoListener<List>() {
            @Override
            public void onSuccess(List products) {
                // details is the list from the enclosing call, captured as final for this
                // callback.
                details.addAll(products);
                productInfoListener.onSuccess(details);
            }

            @Override
            public void onFail(Exception e) {
                productInfoListener.onFail(e);
            }
        });
    }

    /**
     * An empty or null token returns early. The outcome is only logged, so the caller gets no
     * confirmation that the purchase was consumed.
     */
    public void consumeOwnedPurchase(Context context, String purchaseToken) {
        PnLog.info("AlraLor HuaweiIAPHelper", "consumeOwnedPurchase()");
        if (TextUtils.isEmpty(purchaseToken)) {
            PnLog.error("AlraLor HuaweiIAPHelper", "purchaseToken is empty,return!");
            return;
        }
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Iap.getIapClient(context).consumeOwnedPurchase(consumeOwnedPurchaseReq).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                PnLog.info("AlraLor HuaweiIAPHelper", "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "consumeOwnedPurchase failed: " + e.getMessage());
            }
        });
    }

    /**
     * Logs whether the sandbox is active; nothing is returned or awaited.
     */
    public void checkSandboxActivated(Activity activity) {
        PnLog.info("AlraLor HuaweiIAPHelper", "isSandboxActivated()");
        Iap.getIapClient(activity).isSandboxActivated(new IsSandboxActivatedReq()).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                PnLog.info("AlraLor HuaweiIAPHelper", "isSandboxActivated: " + result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "isSandboxActivated failed: " + e.getMessage());
            }
        });
    }

    /**
     * The host activity must forward its results here. Sign-in resolution results are only logged,
     * while purchase results go to the stored listener.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.resolutionRequestCode && intent != null) {
            PnLog.info("AlraLor HuaweiIAPHelper", "onActivityResult, returnCode: " + IapClientHelper.parseRespCodeFromIntent(intent) + ", carrierId: " + IapClientHelper.parseCarrierIdFromIntent(intent));
        }
        if (requestCode != this.purchaseRequestCode) {
            return;
        }
        // A null intent returns before the listener is removed, so that listener gets no callback
        // and stays stored until a later purchase replaces it.
        if (intent == null) {
            PnLog.error("AlraLor HuaweiIAPHelper", "华为支付onActivityResult has error!");
            return;
        }
        // Removing the listener rather than only reading it means it gets at most one result, and
        // a repeated result finds nothing.
        ProductInfoListener listener = (ProductInfoListener) this.pendingListeners.remove(this.purchaseRequestCode);
        if (listener != null) {
            // The parsed result goes to onSuccess whatever status it carries, so the listener must
            // read its return code itself.
            listener.onSuccess(Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent));
        }
    }

    /**
     * Triggers a sandbox check that only logs and is not awaited, then queries consumable details
     * (code 0) and reports them as JSON objects. A failure reports null rather than an empty list.
     */
    public void queryWithProductsByIds(Activity activity, final List list, final ProductsCallback productsCallback) {
        if (list != null) {
            PnLog.debug("AlraLor HuaweiIAPHelper", "productIdList:" + list.toString());
        }
        PnLog.debug("AlraLor HuaweiIAPHelper", "queryWithProductsByIds(),invoke isSandboxActivated()");
        checkSandboxActivated(activity);
        PnLog.verbose("AlraLor HuaweiIAPHelper", "华为查询充值项信息");
        queryProductsDetails(activity, list, 0, null, new ProductInfoListener<List>() {
            // The products in the shape the payment page reads on the Play path.
            @Override
            public void onSuccess(List products) {
                List result = new ArrayList();
                for (Object item : products) {
                    ProductInfo product = (ProductInfo) item;
                    HashMap json = new HashMap();
                    json.put("productId", product.getProductId());
                    // Price type 2 becomes "subs"; any other type, for example 0 for a consumable,
                    // becomes "inapp".
                    json.put("type", product.getPriceType() == 2 ? "subs" : "inapp");
                    json.put("title", product.getProductName());
                    json.put("price", product.getPrice());
                    result.add(new JSONObject(json));
                }
                productsCallback.onResult(result);
            }

            @Override
            public void onFail(Exception e) {
                // The exception is dropped, so callers only see null.
                productsCallback.onResult(null);
            }
        });
    }

    /**
     * Only consumables are queried, because this forwards to queryOwnedConsumables, which sends
     * price type 0.
     */
    public void queryOwnedPurchases(Activity activity, final OwnedPurchasesListener ownedPurchasesListener) {
        queryOwnedConsumables(activity, ownedPurchasesListener);
    }

    public void queryOwnedConsumables(Activity activity, final OwnedPurchasesListener ownedPurchasesListener) {
        queryOwnedPurchasesByType(activity, 0, ownedPurchasesListener);
    }

    /**
     * Once the environment is ready, buys the product: the purchase page starts with
     * purchaseRequestCode, and onActivityResult hands its result to the listener.
     */
    public void checkEnvironment(final Activity activity, final String productId, final int priceType, final ProductInfoListener productInfoListener) {
        // If the environment check fails, including a failure that opened a sign-in page, the
        // listener gets onFail and no purchase starts.
        checkEnvReady(activity, new EnvReadyListener() {
            @Override
            public void onSuccess() {
                createPurchaseIntent(activity, productId, priceType, productInfoListener);
            }

            @Override
            public void onFail(Exception e) {
                productInfoListener.onFail(e);
            }
        });
    }

    /**
     * The listener is stored before the purchase page opens so that onActivityResult can find it.
     * A failure to create the intent goes to onFail instead.
     */
    private void createPurchaseIntent(final Activity activity, String productId, int priceType, final ProductInfoListener productInfoListener) {
        PnLog.info("AlraLor HuaweiIAPHelper", "createPurchaseIntent(), productId: " + productId);
        PurchaseIntentReq purchaseIntentReq = new PurchaseIntentReq();
        purchaseIntentReq.setProductId(productId);
        purchaseIntentReq.setPriceType(priceType);
        Iap.getIapClient(activity).createPurchaseIntent(purchaseIntentReq).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                pendingListeners.put(purchaseRequestCode, productInfoListener);
                startResolution(activity, ((PurchaseIntentResult) result).getStatus(), purchaseRequestCode);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PnLog.error("AlraLor HuaweiIAPHelper", "createPurchaseIntent failed: " + e.getMessage());
                productInfoListener.onFail(e);
            }
        });
    }
}
