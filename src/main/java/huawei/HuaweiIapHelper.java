package huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.be;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.util.IapClientHelper;

import alralor.billing.ProductsCallback;
import alralor.util.PnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Singleton wrapper around the Iap client. The two request codes tell its activity results apart
 * in onActivityResult.
 */
public class HuaweiIapHelper {
    private static volatile HuaweiIapHelper instance;
    private final String logTag = "AlraLor HuaweiIAPHelper";
    private final int purchaseRequestCode = 6666;
    private final int resolutionRequestCode = 7777;
    private HashMap pendingListeners = new HashMap();

    public interface EnvReadyListener {
    }

    public interface OwnedPurchasesListener {
    }

    public interface ProductInfoListener {
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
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

    private void checkEnvReady(Activity activity, final EnvReadyListener envReadyListener) {
        PnLog.debug("AlraLor HuaweiIAPHelper", "isEnvReady()");
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener() {
        }).addOnFailureListener(new OnFailureListener() {
        });
    }

    private void queryProductInfo(Activity activity, List productIds, int priceType, final ProductInfoListener productInfoListener) {
        ProductInfoReq productInfoReq = new ProductInfoReq();
        productInfoReq.setPriceType(priceType);
        productInfoReq.setProductIds(productIds);
        Iap.getIapClient(activity).obtainProductInfo(productInfoReq).addOnSuccessListener(new OnSuccessListener() {
        }).addOnFailureListener(new OnFailureListener() {
        });
    }

    private void queryOwnedPurchasesByType(Activity activity, int priceType, final OwnedPurchasesListener ownedPurchasesListener) {
        // Only 0, 1 and 2 get a log line. Any other value is still sent to the request unchanged.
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
        }).addOnFailureListener(new OnFailureListener() {
        });
    }

    private void queryProductsDetails(final Activity activity, List productIds, int priceType, List detailsList, final ProductInfoListener productInfoListener) {
        Locale locale = Locale.CHINA;
        int resolvedPriceType = 1;
        PnLog.debug("AlraLor HuaweiIAPHelper", String.format(locale, "queryProductsDetailsAsync(), priceType: %s", Integer.valueOf(priceType)));
        if (productIds != null) {
            PnLog.verbose("AlraLor HuaweiIAPHelper", "productIdList size: " + productIds.size());
            Iterator it = productIds.iterator();
            while (it.hasNext()) {
                PnLog.verbose("AlraLor HuaweiIAPHelper", "productId:" + ((String) it.next()));
            }
        }
        // Negative codes map to Huawei price types; -2 keeps the default of 1.
        if (priceType == -1) {
            resolvedPriceType = 0;
        } else if (priceType == -2) {
        } else if (priceType == -3) {
            resolvedPriceType = 2;
        } else {
            resolvedPriceType = priceType;
        }
        if (detailsList == null) {
            detailsList = new ArrayList();
        }
        queryProductInfo(activity, productIds, resolvedPriceType, new ProductInfoListener() {
        });
    }

    public void consumeOwnedPurchase(Context context, String purchaseToken) {
        PnLog.info("AlraLor HuaweiIAPHelper", "consumeOwnedPurchase()");
        // A null or empty token only logs and returns, and no request is sent.
        if (TextUtils.isEmpty(purchaseToken)) {
            PnLog.error("AlraLor HuaweiIAPHelper", "purchaseToken is empty,return!");
            return;
        }
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        Iap.getIapClient(context).consumeOwnedPurchase(consumeOwnedPurchaseReq).addOnSuccessListener(new OnSuccessListener() {
        }).addOnFailureListener(new OnFailureListener() {
        });
    }

    public void checkSandboxActivated(Activity activity) {
        PnLog.info("AlraLor HuaweiIAPHelper", "isSandboxActivated()");
        Iap.getIapClient(activity).isSandboxActivated(new IsSandboxActivatedReq()).addOnSuccessListener(new OnSuccessListener() {
        }).addOnFailureListener(new OnFailureListener() {
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // This result is only logged. The next check then returns, because this code is not
        // purchaseRequestCode.
        if (requestCode == this.resolutionRequestCode && intent != null) {
            PnLog.info("AlraLor HuaweiIAPHelper", "onActivityResult, returnCode: " + IapClientHelper.parseRespCodeFromIntent(intent) + ", carrierId: " + IapClientHelper.parseCarrierIdFromIntent(intent));
        }
        if (requestCode != this.purchaseRequestCode) {
            return;
        }
        // A purchase result with no intent is dropped before the pending entry is touched.
        if (intent == null) {
            PnLog.error("AlraLor HuaweiIAPHelper", "华为支付onActivityResult has error!");
            return;
        }
        // The pending entry is removed before the intent is parsed, so a repeated result finds no
        // entry.
        be.a(this.pendingListeners.remove(Integer.valueOf(this.purchaseRequestCode)));
        Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent);
    }

    public void queryWithProductsByIds(Activity activity, final List list, final ProductsCallback productsCallback) {
        if (list != null) {
            PnLog.debug("AlraLor HuaweiIAPHelper", "productIdList:" + list.toString());
        }
        PnLog.debug("AlraLor HuaweiIAPHelper", "queryWithProductsByIds(),invoke isSandboxActivated()");
        // The sandbox check is started but not awaited, and the product query begins straight
        // after it.
        checkSandboxActivated(activity);
        PnLog.verbose("AlraLor HuaweiIAPHelper", "华为查询充值项信息");
        // Code 0 passes through the price-type mapping unchanged, so products are queried with
        // price type 0.
        queryProductsDetails(activity, list, 0, null, new ProductInfoListener() {
        });
    }

    /**
     * Only price type 0 is queried here.
     */
    public void queryOwnedPurchases(Activity activity, final OwnedPurchasesListener ownedPurchasesListener) {
        queryOwnedConsumables(activity, ownedPurchasesListener);
    }

    public void queryOwnedConsumables(Activity activity, final OwnedPurchasesListener ownedPurchasesListener) {
        queryOwnedPurchasesByType(activity, 0, ownedPurchasesListener);
    }

    public void checkEnvironment(Activity activity, String productId, final int priceType, final ProductInfoListener productInfoListener) {
        checkEnvReady(activity, new EnvReadyListener() {
        });
    }
}
