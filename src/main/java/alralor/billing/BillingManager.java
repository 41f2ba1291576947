/*
 * Wraps a Play Billing client for one activity: it connects on demand, queries in-app and
 * subscription product details, launches a purchase flow, acknowledges and consumes purchases, and
 * looks up purchases the user still owns. Queries, consumption and purchase launches go through
 * executeWhenConnected, which runs a task at once when the client is ready and otherwise only
 * after a connection setup that returns OK. Results reach the caller through the PurchaseCallback
 * given to the constructor and through per-call callbacks. A product query runs as a chain: in-app
 * details first, then subscription details, then a merge, and if both come back empty a local
 * products web page is opened whose script side reports the list instead. The static
 * pendingOrderId and purchaseInProgress fields carry state between the purchase-update and consume
 * callbacks and decide whether error prompts are shown.
 */
package alralor.billing;

import android.app.Activity;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.pn.sdk.wrappWebview.PnWebView;

import web.BackgroundTasks;
import web.JsBridge;

import pn.sdk.PnApi;

import alralor.app.PnApplication;

import alralor.util.MessageUtil;
import alralor.util.PnLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the purchase-update listener of its own client through setListener(this) in the
 * constructor, so onPurchasesUpdated below receives the results of flows started by
 * launchPurchaseFlow. The three static fields are shared by every instance.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public final static String TAG = "AlraLor BillingManager";
    /**
     * Built in the constructor and set to null only by releaseBillingClient; the task bodies below
     * check it for null before use and answer with restart prompt 11 when it is missing.
     */
    BillingClient billingClient;
    private final Activity activity;
    /**
     * Set to the order ID of a PURCHASED result in onPurchasesUpdated and reset when any consume
     * response arrives, whatever its response code.
     */
    public static String pendingOrderId = "";
    public static List pendingSkus = new ArrayList();
    /**
     * Set true just before launchBillingFlow and cleared near the end of onPurchasesUpdated. While
     * it is false, showRetryError and showRestartError return at once, so connection and query
     * errors outside a purchase show no prompt and are only logged.
     */
    public static boolean purchaseInProgress = false;

    /**
     * Sets the flag that querySkuDetails checks before it queries; false makes the next such call
     * report SERVICE_TIMEOUT instead of querying.
     */
    public void setAvailable(boolean available) {
        subscriptionAvailable = available;
    }

    /**
     * Cleared when a connection attempt returns SERVICE_TIMEOUT while needsRetry is set.
     * querySkuDetails then reports SERVICE_TIMEOUT once and sets it back to true.
     */
    private boolean subscriptionAvailable = true;
    /**
     * Set only from outside through setNeedsRetry. Cleared by any successful connection and by a
     * SERVICE_TIMEOUT connection result.
     */
    private boolean needsRetry;
    /**
     * May be null. Every call on it in this class is guarded, so with a null listener the
     * purchase, error, consume, flow-start and disconnect events are dropped after logging.
     */
    private final PurchaseCallback purchaseListener;


    /**
     * Shows the ERROR_INFO_RETRY prompt with the given code, which per the log asks the user to
     * tap the purchase again. Nothing is shown unless a purchase is in progress.
     */
    private void showRetryError(String code) {
        if (!purchaseInProgress ) return;
        PnLog.error(TAG,"*** 提示重新点击充值 *** " + code);
        MessageUtil.showKeyValueWebToast("ERROR_INFO_RETRY", code);
    }

   /**
    * Gated the same way as showRetryError but uses the ERROR_INFO key; per the log this prompt
    * asks for a game restart before paying again. Codes 05, 11 and 15 are sent here.
    */
   final  void showRestartError(String code) {
        if (!purchaseInProgress) return;
        PnLog.error(TAG,"*** 提示重启游戏后充值 *** " + code);
        MessageUtil.showKeyValueWebToast("ERROR_INFO", code);
    }

    /**
     * When isReady() is false the runnable runs only inside the connection callback, and only on an OK
     * result. On any other result it never runs, so the callbacks it would have fired are never
     * invoked.
     */
    private void executeWhenConnected(Runnable runnable) {
        // When the client is ready the runnable runs synchronously on the caller's thread;
        // otherwise it runs later on the connection callback.
        if (billingClient.isReady()) {

            PnLog.debug(TAG, "执行任务>>  billingClient立即执行!");
            runnable.run();
        } else {
            PnLog.warn(TAG, "执行任务>>  billingClient开始连接并执行任务...");
            startConnection(runnable);
        }
    }

    /**
     * event is only a log prefix. purchase may be null: onPurchasesUpdated passes null for an OK
     * result with no purchases, and the listener still gets onPurchased(null), so it must handle
     * null.
     */
    private void notifyPurchaseListener(String event, Purchase purchase) {
        if (purchase != null) {
            PnLog.debug(TAG,event+"订单ID: " + purchase.getOrderId());
        }
        if (purchaseListener != null) {
            PnLog.debug(TAG,event+"监听器回调...");
            purchaseListener.onPurchased(purchase);
        }else {
            PnLog.debug(TAG,event+"监听器为空，不回调...");
        }
    }

    /**
     * Shared failure path for connection setup and purchase updates. The client is released before
     * the listener is told, and the listener receives the raw response code, for example
     * SERVICE_TIMEOUT from a failed setup or ITEM_UNAVAILABLE from a purchase.
     */
    private void handleBillingError(BillingResult billingResult) {
        if (billingResult == null) {
            PnLog.error(TAG, "billingResult为null，不应该看到此日志！");
            return;
        }
        // Release billing client and notify listener
        releaseBillingClient();
        if (purchaseListener != null) {
            int code = billingResult.getResponseCode();
            PnLog.error(TAG, "Billing任务失败,监听回调...code:" + code);
            purchaseListener.onBillingError(code);
        }
    }


    /**
     * Last fallback of the product-query chain. The work runs through BackgroundTasks, and
     * listener is called later from the page's logProductDetails, not from this method.
     */
    final void openProductsPage(List skuList, ProductsCallback listener) {
        PnLog.debug(TAG, "openProductsHtml()");
        BackgroundTasks.execute(new OpenProductsPageTask(this, skuList, listener));
    }

    /**
     * All IDs are requested as subs in a single batch. listener gets null for a missing client or
     * a non-OK result; otherwise it gets the converted list, which may be empty, and the
     * product-query callbacks tell these apart only through hasItems.
     */
    final void querySubscriptions(final List skuList, final ProductsCallback listener) {
        PnLog.debug(TAG, "**** 查询传入充值项列表是否包含订阅项 ****");
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    PnLog.error(TAG, "查询订阅项>> billingClient was null  -quitting ! showFail(11) ");
                    showRestartError("11");
                    listener.onResult(null);
                    return;
                }
                List productList = new ArrayList();
                // Each element is cast to String, so a non-String entry throws ClassCastException
                // inside the task.
                for (Object id : skuList) {
                    String productId = (String) id;
                    PnLog.debug(BillingManager.TAG, "查询订阅项>> productId:" + productId);
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build();
                    productList.add(product);
                }
                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

                billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List list) {
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            PnLog.error(BillingManager.TAG, "查询订阅项>> 查询失败。");
                            listener.onResult(null);
                            return;
                        }
                        // convertProductDetails turns the raw details into the list type
                        // ProductsCallback hands on. An empty result is still passed to the
                        // listener, only with a warning in the log.
                        List products = PurchaseUtils.convertProductDetails(list);
                        if ((products == null || products.isEmpty())) {
                            PnLog.warn(BillingManager.TAG, "查询订阅项>> 未查询到订阅项。");
                        }
                        listener.onResult(products);
                    }
                });
            }
        });

    }

    /**
     * Public, so a caller may start a connection with its own follow-up task. The runnable is
     * invoked from the setup callback rather than on the caller's thread, and only for an OK
     * result.
     */
    public void startConnection(Runnable runnable) {
        PnLog.debug(TAG, "**** 启动BillingClient ****");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Only OK counts as connected. Every other code below shows its own prompt, or
                // none, and then goes through handleBillingError, which releases the client and
                // reports the code to the listener.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    PnLog.warn(TAG, "启动BillingClient>>  billing设置成功,执行任务...");
                    if (needsRetry) {
                        needsRetry = false;
                    }
                    runnable.run();
                } else {
                    // Per the log, DEVELOPER_ERROR here is read as a connection already being set
                    // up; the user gets retry prompt 09's sibling code 08.
                    if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                        PnLog.error(TAG, "启动BillingClient>>  Client is already in the process of connecting to billing service , 稍后再试!");
                        showRetryError("08");

                    } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                        PnLog.error(TAG, "启动BillingClient>>  billingClient已经关闭 ,稍后再试！");
                        // The release is wrapped so that an exception thrown while ending the
                        // connection turns retry prompt 09 into restart prompt 11.
                        try {
                            releaseBillingClient();
                            PnLog.warn(TAG, "启动BillingClient>>  已经销毁billingClient,重新执行购买时会重新实例billingClient。");
                            showRetryError("09");
                        } catch (Exception e) {
                            PnLog.error(TAG, "启动BillingClient>>  发生严重错误，需要重启游戏才能继续充值");
                            e.printStackTrace();
                            showRestartError("11");
                        }

                    } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
                        PnLog.error(TAG, "启动BillingClient>>  超时不可用，检查网络，稍后再试。");

                        // An ordinary timeout only logs and reaches handleBillingError. Only a
                        // connection marked by setNeedsRetry records the timeout, so the next
                        // querySkuDetails reports it without trying again.
                        if (needsRetry) {
                            PnLog.debug(TAG, "执行掉单查询时，发现超时不可用");
                            subscriptionAvailable = false;
                            needsRetry = false;
                        }
                    } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
                        PnLog.error(TAG, "启动BillingClient>>  请检查Play商店应用是否需要更新、检查Google play 服务、是否设置Google账户、国家地区、企业用户是否已禁止用户进行购买、Google Play 无法通过用户的付款方式收费...");
                        showRetryError("03-BILLING_UNAVAILABLE");
                    } else {
                        // Codes not listed above show no prompt here, unlike onPurchasesUpdated,
                        // which shows restart prompt 15 for unknown codes.
                        PnLog.error(TAG, "启动BillingClient>>  未知错误，稍后再试！code:" + billingResult.getResponseCode());
                    }
                    handleBillingError(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only notifies the listener with false; nothing reconnects here. A later
                // executeWhenConnected starts a new connection when isReady is false.
                PnLog.error(TAG, "启动BillingClient>>  onBillingServiceDisconnected()");
                if (purchaseListener != null) {
                    purchaseListener.onConnectionChanged(false);
                }
            }
        });
    }

    /**
     * Every result, OK or not, is first reported by code through BillingCodeReporter. Only the
     * first purchase in the list is acted on; the rest are only logged. A PURCHASED first item
     * stores its order ID and reaches onPurchased, while PENDING and UNSPECIFIED_STATE are only
     * logged, with no listener call.
     */
    @Override // PurchasesUpdatedListener
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        PnLog.debug(TAG, "*** 购买项更新,处理返回数据 ***    " + this);
        BillingCodeReporter.report(billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // An OK result with no purchases calls onPurchased(null) and returns before
            // purchaseInProgress is cleared at the end, so prompts stay enabled after this case.
            if (list == null || list.size() == 0) {
                PnLog.debug(TAG,"购买项状态>> " +"任务执行成功，但是未获得购买项");
                notifyPurchaseListener("购买项状态>> ",null);
                return;
            } else {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    PnLog.debug(TAG, "购买项状态>> 购买项信息：" + purchase.toString());
                    if (purchase.isAcknowledged()) {
                        PnLog.debug(TAG, "购买项状态>> 购买项已确认。");
                    } else {
                        PnLog.debug(TAG, "购买项状态>> 购买项未确认："+purchase.getProducts().toString());
                    }
                }
                // Example: for a list [A, B], only A's state, order ID and product decide what
                // happens; B appears only in the log loop above.
                Purchase firstPurchase = (Purchase) list.get(0);
                int state = firstPurchase.getPurchaseState();
                String transactionId = firstPurchase.getOrderId();
                PnLog.debug(TAG, "购买项状态>> 处理购买项："+firstPurchase.getProducts().toString()+" 状态："+state+"，是否确认："+firstPurchase.isAcknowledged()+" 订单号："+transactionId+" 是否执行购买："+purchaseInProgress+"  有效负载："+firstPurchase.getDeveloperPayload());

                if (state == Purchase.PurchaseState.PURCHASED) {
                    PnLog.debug(TAG,"购买项状态>> " +"已付费。开始处理数据。");
                    // Kept so the consume response can log which order it clears.
                    pendingOrderId = transactionId;
                    PnLog.debug(TAG, "购买项状态>> 存储临时订单号:"+ pendingOrderId);
                    notifyPurchaseListener("购买项状态>> ",firstPurchase);
                }
                if (state == Purchase.PurchaseState.PENDING) {
                    PnLog.warn(TAG,"购买项状态>> " +"待处理的购买（应用外）");
                }
                if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    PnLog.warn(TAG,"购买项状态>> " +"未指明状态");
                }
            }
        } else {
            // Error codes map to prompt keys: SERVICE_DISCONNECTED gives restart "05", ERROR gives
            // retry "13", DEVELOPER_ERROR gives retry "06", SERVICE_TIMEOUT gives retry "07",
            // ITEM_UNAVAILABLE gives retry "04", and any other code gives restart "15". These show
            // only while a purchase is in progress.
            if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                showRestartError("05");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ERROR) {
                showRetryError("13");
            } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                showRetryError("06");
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
                showRetryError("07");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
                showRetryError("04");
            } else {
                // Unknown codes also log the debug message from the BillingResult before the
                // restart prompt.
                PnLog.debug(TAG, "购买项状态>> " + "未知的错误码: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                showRestartError("15");
            }
            // The prompt above is shown first, while the flag is still set; handleBillingError
            // then releases the client and passes the same code to onBillingError.
            handleBillingError(billingResult);
        }
        // Logging only. Purchases whose product list contains "android.test.purchased" are left out of
        // the error log.
        if (billingResult.getResponseCode() != BillingResponseCode.OK && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                if (purchase != null && !purchase.getProducts().contains("android.test.purchased")) {
                    PnLog.error(TAG, "购买项状态>> " + "错误码：" + billingResult.getResponseCode()+"错误信息:"+billingResult.getDebugMessage());
                }
            }
        }
        // Cleared last, after the prompts above, because both prompt helpers return early once it
        // is false.
        purchaseInProgress = false;
        PnLog.debug(TAG,"购买项状态>> " +"购买项处理完成。");
        PnLog.debug(TAG,"----------------------------------");
    }

    /**
     * Calls billingClient directly instead of through executeWhenConnected, so it relies on a
     * client that is already present. confirmListener fires on every response, success or failure;
     * the response code is only logged and not passed on.
     */
    public void acknowledgePurchase(String token, final ConfirmCallback confirmListener) {

        PnLog.debug(TAG, "**** 确认购买项 ****");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                PnLog.debug(TAG, "确认购买>>结果: " + billingResult.getResponseCode());
                confirmListener.onConfirmed();
            }
        });
    }

    /**
     * Closes and clears the field only when isReady() is true. Otherwise billingClient is left
     * unchanged.
     */
    public void releaseBillingClient() {
        PnLog.debug(TAG, "*** 释放billingClient资源 ***");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * transactionid is only logged. The consume response, whatever its code, clears pendingOrderId
     * and hands the token and the code to onConsumeFinished, so the listener must check the code
     * to learn whether consumption worked.
     */
    public void consumePurchase(final String purchaseToken, final String transactionid) {
        PnLog.verbose(TAG, "*** 执行消费 *** ");

        PnLog.debug(TAG, "执行消费>>purchaseToken: " + purchaseToken+" transactionid："+transactionid);

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override // ConsumeResponseListener
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                PnLog.debug(BillingManager.TAG, "执行消费>>消费结果：" + billingResult.getResponseCode() + " purchaseToken: " + purchaseToken);
                PnLog.debug(TAG,"消费执行结束>>清空临时订单号: " + pendingOrderId);
                pendingOrderId = "";
                if (purchaseListener != null) {
                    purchaseListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }

            }
        };

        // Reads billingClient when it runs, not when it is created, so a connection made by
        // executeWhenConnected is the one used.
        Runnable consumeRunnable = new Runnable() {
            @Override
            public void run() {
                PnLog.debug(TAG, "执行消费>>开始执行消费...");
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
            }
        };

        executeWhenConnected(consumeRunnable);
    }

    /**
     * The login check only logs: the flow is launched even when PnApi reports no login. The
     * BillingResult returned by launchBillingFlow is not read here; the outcome of the flow
     * arrives later in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(ProductDetails productDetails) {
        PnLog.debug(TAG, "开始执行购买流>> 商品信息:" + productDetails.toString());

        Runnable purchaseLaunchTask = new Runnable() {
            @Override
            public void run() {
                if (!PnApi.isLoggedIn()) {
                    PnLog.error(TAG, "开始执行购买流>> 用户未登录，不应该看到此日志！");
                }
                PnLog.warn(TAG, "开始执行购买流>> 执行Google购买弹框...");
                String offerToken = "";
                List offers = productDetails.getSubscriptionOfferDetails();
                // For subscriptions the first offer returned by the library is used; for a product
                // with no subscription offers offerToken keeps its initial value.
                if (offers != null && offers.size() > 0) {
                    offerToken = ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getOfferToken();
                }

                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build();

                List productDetailsParamsList = new ArrayList();
                productDetailsParamsList.add(productDetailsParams);

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Set before launchBillingFlow so that errors arriving during the flow can show prompts.
                purchaseInProgress = true;
                billingClient.launchBillingFlow(activity, billingFlowParams);

                // Fires right after the launch call returns, before the user has finished or
                // cancelled the purchase dialog.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFlowStarted();
                }
            }
        };

        // Execute when connected
        executeWhenConnected(purchaseLaunchTask);
    }

    /**
     * While the state is unavailable and a purchase listener exists, reports SERVICE_TIMEOUT to
     * that listener, restores the flag and returns. The listener passed in is then never called.
     * If purchaseListener is null, the query runs as usual.
     */
    public void querySkuDetails(final String productType, final String productId, final ProductDetailsResponseListener listener) {
        PnLog.debug(TAG, "*** 查询商品项详细信息 ***");

        // The availability check happens before any connection, so a recorded timeout is answered
        // at once without touching the client.
        if (!subscriptionAvailable) {
            PnLog.warn(TAG, "当前超时，状态不可用");
            if (purchaseListener != null) {
                PnLog.warn(TAG, "当前超时，状态不可用，返回-3");
                purchaseListener.onBillingError(BillingResponseCode.SERVICE_TIMEOUT);
                subscriptionAvailable = true;
                return;
            }
        }


        // productType is passed through unchanged, for example inapp or subs. One product is
        // requested per call, and the caller's listener receives the library's BillingResult and
        // list as they come, with no conversion.
        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams.Product productItem = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build();

                List productList = new ArrayList();
                productList.add(productItem);

                QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List list) {
                        PnLog.debug(BillingManager.TAG, "查询商品项详细信息>> 查询结束，返回结果。");
                        listener.onProductDetailsResponse(billingResult, list);
                    }
                });
            }
        };

        executeWhenConnected(queryRunnable);
    }


    /**
     * Runs two queries in sequence, the "subs" one nested inside the "inapp" result. All in-app
     * purchases are returned, plus only those subscriptions that are not acknowledged. Null is returned
     * when both sets are empty. If billingClient is null, callback is never invoked.
     */
    public void queryUnconsumedPurchases(final UnconsumedPurchasesCallback callback) {
        PnLog.debug(TAG, "**** 查询未确认的购买项 ****");

        Runnable queryTask = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    PnLog.error(TAG, "查询未确认的购买项>> billingClient was null  -quitting ! showFail(11) ");
                    showRestartError("11");
                    return;
                }

                PnLog.debug(TAG, "查询未确认的购买项>> 开始查询未消费的消费项...");

                QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build();

                billingClient.queryPurchasesAsync(inAppParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 返回消费项结果，code：" + billingResult.getResponseCode());

                        // A non-OK or empty in-app result leaves this list empty, but the
                        // subscription query below still runs.
                        List unconsumedList = new ArrayList();
                        // In-app purchases are kept whether acknowledged or not.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && list.size() > 0) {
                            PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 未消费的消费项。size:" + list.size());
                            unconsumedList.addAll(list);
                        }

                        PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 开始查询未确认的订阅项...");

                        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build();

                        // The subs query is started from inside the in-app callback, so both
                        // results are collected in unconsumedList before callback is called once.
                        // Example: in-app returns 2 purchases and subs returns 3 with 1
                        // unacknowledged, so callback gets 3 items.
                        billingClient.queryPurchasesAsync(subsParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 返回订阅项结果，code：" + billingResult.getResponseCode());

                                // A failed subs query adds nothing; the in-app items collected so
                                // far are still returned.
                                if (billingResult.getResponseCode() == BillingResponseCode.OK && list.size() > 0) {
                                    List unacknowledgedList = new ArrayList();

                                    Iterator it = list.iterator();
                                    while (it.hasNext()) {
                                        Purchase purchase = (Purchase) it.next();
                                        if (!purchase.isAcknowledged()) {
                                            unacknowledgedList.add(purchase);
                                            PnLog.warn(BillingManager.TAG, "查询未确认的购买项>> 未确认的订阅项："+purchase.getProducts().toString());
                                        }
                                    }

                                    if (unacknowledgedList.size() > 0) {
                                        PnLog.warn(BillingManager.TAG, "查询未确认的购买项>> 未确认的订阅项,size:" + unacknowledgedList.size());
                                        unconsumedList.addAll(unacknowledgedList);
                                    }
                                }

                                if (unconsumedList.size() > 0) {
                                    PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 返回未确认的购买项。数量: "+unconsumedList.size());
                                    callback.onResult(unconsumedList);
                                } else {
                                    PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 没有查到未消费的消费项和未确认的订阅项");
                                    callback.onResult(null);
                                }
                            }
                        });
                    }
                });
            }
        };

        executeWhenConnected(queryTask);
    }

    /**
     * Entry point of the product-query chain. A null or empty list answers null at once without
     * connecting; otherwise QueryProductsTask runs once connected and leads on to the subscription
     * query and, if both are empty, the products page.
     */
    public void queryProducts(List productList, ProductsCallback listener) {
        if (productList != null && productList.size() != 0) {
            PnLog.debug(TAG, "查询充值项>>充值项ID列表:" + productList.toString());
            executeWhenConnected(new QueryProductsTask(this, listener, productList));
        } else {
            PnLog.error(TAG, "查询充值项>>传入的skuList为null或者没有子项，监听器返回null。");
            listener.onResult(null);
        }
    }

    /**
     * Treats null and empty alike; the chain callbacks use it to choose between merging, passing
     * subscriptions through and opening the products page.
     */
    final boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Marks the next connection attempt; if that attempt ends with SERVICE_TIMEOUT, the next
     * querySkuDetails reports the timeout instead of querying.
     */
    public void setNeedsRetry(boolean needsRetry) {
        this.needsRetry = needsRetry;
    }

    /**
     * Only builds the client; no connection is made until the first task goes through
     * executeWhenConnected. enablePendingPurchases lets purchases in the PENDING state be
     * delivered to onPurchasesUpdated.
     */
    public BillingManager(Activity activity, PurchaseCallback purchaseCallback) {
        PnLog.verbose(TAG, "初始化BillingManager 创建BillingClient");
        this.activity = activity;
        purchaseListener = purchaseCallback;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Called once per acknowledge response and given no result code.
     */
    public interface ConfirmCallback {
        void onConfirmed();
    }

    /**
     * Runs through BackgroundTasks. It creates a web view on the application context, exposes a
     * JsBridge under the name "AlraLorNative" and loads the bundled products page. Results come back
     * through logProductDetails.
     */
    class OpenProductsPageTask implements Runnable {
        final BillingManager billingManager;
        final List skuIds;
        final ProductsCallback callback;

        OpenProductsPageTask(BillingManager billingManager, List skuIds, ProductsCallback listener) {
            this.billingManager = billingManager;
            this.skuIds = skuIds;
            this.callback = listener;
        }

        @Override
        public void run() {
            // The view keeps this task so its page callbacks can read skuIds and callback.
            PnWebView pageView = new ProductsWebView(this, PnApplication.application);
            pageView.addJavascriptInterface(new JsBridge(pageView, null), "AlraLorNative");
            pageView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/products.html");
        }

    /**
     * Carries data both ways: onPageInit sends the requested IDs into the page, and
     * logProductDetails receives the product list back and forwards it to the task's callback.
     */
    class ProductsWebView extends PnWebView {
        final OpenProductsPageTask task;

        @Override // com.pn.sdk.wrappWebview.PnWebView
        public void onPageInit() {
            // Example: skuIds [a, b] gives {"productIdentifiers":["a","b"]}; a null or empty list
            // sends an empty array under the same key.
            JSONArray identifiers = new JSONArray();
            if (task.skuIds == null || task.skuIds.isEmpty()) {
                PnLog.debug(BillingManager.TAG, "skuList isEmpty");
            } else {
                PnLog.debug(BillingManager.TAG, "skuList: " + task.skuIds.toString());
                int i = 0;
                while (i < task.skuIds.size()) {
                    identifiers.put(task.skuIds.get(i));
                    i++;
                }
            }
            JSONObject data = new JSONObject();
            String json = "";
            // A JSONException is only printed; the page then receives json as it was initialised.
            try {
                data.put("productIdentifiers", identifiers);
                json = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PnLog.debug(BillingManager.TAG, "jsonStr to js: " + json);
            setPageData(json);
        }

        @Override // com.pn.sdk.wrappWebview.PnWebView
        public void logProductDetails(List list) {
            // The superclass handling runs first. The callback is optional and receives the list
            // exactly as the page reports it.
            super.logProductDetails(list);
            if (task.callback != null) {
                task.callback.onResult(list);
            }
        }

        ProductsWebView(OpenProductsPageTask task, Context context) {
            super(context);
            this.task = task;
        }
    }
    }

    /**
     * First link of the product-query chain, run by executeWhenConnected. Every ID is requested as
     * inapp in one batch and the result goes to ProductDetailsCallback.
     */
    class QueryProductsTask implements Runnable {
        final BillingManager billingManager;
        final ProductsCallback callback;
        final List productIds;

        QueryProductsTask(BillingManager billingManager, ProductsCallback callback, List productIds) {
            this.billingManager = billingManager;
            this.callback = callback;
            this.productIds = productIds;
        }

        public void run() {
            // A missing client answers null and shows restart prompt 11, which ends the chain
            // without the products-page fallback.
            if (billingManager.billingClient == null) {
                PnLog.error(BillingManager.TAG, "查询充值项>>billingClient为null，监听器返回null,并提示重新游戏。");
                billingManager.showRestartError("11");
                callback.onResult(null);
                return;
            }

            PnLog.debug(BillingManager.TAG, "查询充值项>>开始查询消费项...");

            List productItems = new ArrayList();
            // Each element is cast to String, as in querySubscriptions.
            Iterator productIdIterator = productIds.iterator();
            while (productIdIterator.hasNext()) {
                String productId = (String) productIdIterator.next();
                PnLog.debug(BillingManager.TAG, "查询充值项>>productId:" + productId);


                QueryProductDetailsParams.Product productItem = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build();
                productItems.add(productItem);
            }

            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productItems)
                    .build();

            billingManager.billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsCallback(this));
        }

    /**
     * The subscription query runs whichever way the in-app query ended; only the callback that
     * handles its result differs. The same ID list is sent for both types, so any one ID may match
     * an in-app product, a subscription or neither.
     */
    class ProductDetailsCallback implements ProductDetailsResponseListener {
        final QueryProductsTask task;

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List list) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                PnLog.debug(BillingManager.TAG, "消费项查询结束，开始查询订阅项...");
                // The raw in-app list is kept as it is and converted only when it is merged.
                task.billingManager.querySubscriptions(task.productIds, new MergedPurchaseCallback(this, list));
                return;
            }

            PnLog.warn(BillingManager.TAG, "查询充值项>>消费项查询失败，开始查询订阅项");
            task.billingManager.querySubscriptions(task.productIds, new SubscriptionFallbackCallback(this));

        }

        ProductDetailsCallback(QueryProductsTask task) {
            this.task = task;
        }

        /**
         * Used after a failed in-app query: subscriptions found are passed on alone, and with none
         * the products page is opened with the original IDs and callback.
         */
        class SubscriptionFallbackCallback implements ProductsCallback {
            final ProductDetailsCallback detailsCallback;

            @Override
            public void onResult(List list) {
                if (detailsCallback.task.billingManager.hasItems(list)) {
                    PnLog.warn(BillingManager.TAG, "查询充值项>>消费项查询失败，只查询到订阅项。返回订阅项列表。");
                    detailsCallback.task.callback.onResult(list);
                } else {
                    PnLog.warn(BillingManager.TAG, "查询充值项>>消费项查询失败，也未获得订阅项。执行页面查询...");
                    detailsCallback.task.billingManager.openProductsPage(detailsCallback.task.productIds, detailsCallback.task.callback);
                }
            }

            SubscriptionFallbackCallback(ProductDetailsCallback callback) {
                this.detailsCallback = callback;
            }
        }

        /**
         * Merges both results. Example: in-app [x] and subs [y] gives [x converted, y]; in-app
         * empty and subs [y] gives [y]; both empty opens the products page.
         */
        class MergedPurchaseCallback implements ProductsCallback {
            final ProductDetailsCallback detailsCallback;
            final List inAppPurchases;

            @Override
            public void onResult(List list) {
                // task here is the enclosing ProductDetailsCallback's task, the same object
                // detailsCallback holds.
                if (!task.billingManager.hasItems(inAppPurchases)) {
                    if (detailsCallback.task.billingManager.hasItems(list)) {
                        PnLog.debug(BillingManager.TAG, "未查到消费项，只返回订阅项列表。");
                        detailsCallback.task.callback.onResult(list);
                    } else {
                        PnLog.warn(BillingManager.TAG, "未查到消费项和订阅项。执行页面查询...");
                        detailsCallback.task.billingManager.openProductsPage(detailsCallback.task.productIds, detailsCallback.task.callback);
                    }
                } else {
                    List result = PurchaseUtils.convertProductDetails(inAppPurchases);
                    PnLog.debug(BillingManager.TAG, "查询到消费项，消费项列表：" + result.toString());

                    if (task.billingManager.hasItems(list)) {
                        PnLog.debug(BillingManager.TAG, "查询到订阅项，订阅项列表：" + list.toString());
                        // Subscription entries were already converted by querySubscriptions, so
                        // they are appended as they are, after the in-app items.
                        result.addAll(list);
                    }
                    PnLog.debug(BillingManager.TAG, "返回列表: " + result.toString());
                    detailsCallback.task.callback.onResult(result);
                }
            }

            MergedPurchaseCallback(ProductDetailsCallback callback, List purchases) {
                this.detailsCallback = callback;
                this.inAppPurchases = purchases;
            }
        }
    }
    }

}
