package alralor.billing;

import android.app.Activity;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import com.pn.sdk.wrappWebview.PnWebView;

import d.i_2;
import d.j_2;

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
 * Registered as the purchase-update listener of its own client through .c(this) in the
 * constructor, so a(...) below receives the results of flows started by launchPurchaseFlow. The
 * three static fields are shared by every instance.
 */
public class BillingManager implements j_2 {
    public final static String TAG = "AlraLor BillingManager";
    com.android.billingclient.api.a_2 billingClient;
    private final Activity activity;
    /**
     * Set from the purchase on a state 1 update and reset to "" when a consume finishes, whatever
     * that consume's result code is.
     */
    public static String pendingOrderId = "";
    public static List pendingSkus = new ArrayList();
    /**
     * Set true just before the purchase flow is launched and set false at the end of the update
     * callback. The two error prompts below show nothing while it is false, so failures outside a
     * purchase are only logged.
     */
    public static boolean purchaseInProgress = false;

    public void setAvailable(boolean b) {
        subscriptionAvailable = b;
    }

    /**
     * Cleared when a connection attempt returns -3 while needsRetry is set. querySkuDetails then
     * reports -3 once and sets it back to true.
     */
    private boolean subscriptionAvailable = true;
    /**
     * Set only from outside through setNeedsRetry. Cleared by any successful connection and by a
     * -3 connection result.
     */
    private boolean needsRetry;
    private final PurchaseCallback purchaseListener;


    private void showRetryError(String str) {
        if (!purchaseInProgress ) return;
        PnLog.error(TAG,"*** 提示重新点击充值 *** " + str);
        MessageUtil.showKeyValueWebToast("ERROR_INFO_RETRY", str);
    }

   final  void showRestartError(String str) {
        if (!purchaseInProgress) return;
        PnLog.error(TAG,"*** 提示重启游戏后充值 *** " + str);
        MessageUtil.showKeyValueWebToast("ERROR_INFO", str);
    }

    /**
     * When d() is false the runnable runs only inside the connection callback, and only on a 0
     * result. On any other result it never runs, so the callbacks it would have fired are never
     * invoked.
     */
    private void executeWhenConnected(Runnable runnable) {
        if (billingClient.d()) {

            PnLog.debug(TAG, "执行任务>>  billingClient立即执行!");
            runnable.run();
        } else {
            PnLog.warn(TAG, "执行任务>>  billingClient开始连接并执行任务...");
            startConnection(runnable);
        }
    }

    private void notifyPurchaseListener(String event, Purchase purchase) {
        if (purchase != null) {
            PnLog.debug(TAG,event+"订单ID: " + purchase.b());
        }
        if (purchaseListener != null) {
            PnLog.debug(TAG,event+"监听器回调...");
            purchaseListener.onPurchased(purchase);
        }else {
            PnLog.debug(TAG,event+"监听器为空，不回调...");
        }
    }

    /**
     * Releases the client before reporting. Later tasks may therefore find billingClient null,
     * which is why several of them check for it.
     */
    private void handleBillingError(com.android.billingclient.api.d_2 billingResult) {
        if (billingResult == null) {
            PnLog.error(TAG, "billingResult为null，不应该看到此日志！");
            return;
        }
        // Release billing client and notify listener
        releaseBillingClient();
        if (purchaseListener != null) {
            int code = billingResult.b();
            PnLog.error(TAG, "Billing任务失败,监听回调...code:" + code);
            purchaseListener.onBillingError(code);
        }
    }


    final void openProductsPage(List skuList, ProductsCallback listener) {
        PnLog.debug(TAG, "openProductsHtml()");
        BackgroundTasks.execute(new OpenProductsPageTask(this, skuList, listener));
    }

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
                List skuList2 = new ArrayList();
                for (Object obj : skuList) {
                    String str = (String) obj;
                    PnLog.debug(BillingManager.TAG, "查询订阅项>> productId:" + str);
                    // One "subs" entry per id. Each element is cast to String, so a non-String id
                    // throws ClassCastException.
                    com.android.billingclient.api.f_2.b_2 oBuilder = com.android.billingclient.api.f_2.b_2.a().b(str).c("subs").a();
                    skuList2.add(oBuilder);
                }
                com.android.billingclient.api.f_2 queryParams = com.android.billingclient.api.f_2.a().b(skuList2).a();

                billingClient.g(queryParams, new d.g() {

                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                        // A failed query yields null. A successful query with no matches still
                        // passes on whatever convertProductDetails returned, possibly empty.
                        if (billingResult.b() != 0) {
                            PnLog.error(BillingManager.TAG, "查询订阅项>> 查询失败。");
                            listener.onResult(null);
                            return;
                        }
                        List list2 = PurchaseUtils.convertProductDetails(list);
                        if ((list2 == null || list2.isEmpty())) {
                            PnLog.warn(BillingManager.TAG, "查询订阅项>> 未查询到订阅项。");
                        }
                        listener.onResult(list2);
                    }
                });
            }
        });

    }

    public void startConnection(Runnable runnable) {
        PnLog.debug(TAG, "**** 启动BillingClient ****");
        billingClient.i(new d.c_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {

                // Only code 0 counts as connected. Every other code below shows its own prompt, or
                // none, and then goes through handleBillingError, which releases the client and
                // reports the code to the listener.
                if (billingResult.b() == 0) {
                    PnLog.warn(TAG, "启动BillingClient>>  billing设置成功,执行任务...");
                    if (needsRetry) {
                        needsRetry = false;
                    }
                    runnable.run();
                } else {
                    if (billingResult.b() == 5) {
                        PnLog.error(TAG, "启动BillingClient>>  Client is already in the process of connecting to billing service , 稍后再试!");
                        showRetryError("08");

                    } else if (billingResult.b() == -1) {
                        PnLog.error(TAG, "启动BillingClient>>  billingClient已经关闭 ,稍后再试！");
                        try {
                            releaseBillingClient();
                            PnLog.warn(TAG, "启动BillingClient>>  已经销毁billingClient,重新执行购买时会重新实例billingClient。");
                            showRetryError("09");
                        } catch (Exception e) {
                            PnLog.error(TAG, "启动BillingClient>>  发生严重错误，需要重启游戏才能继续充值");
                            e.printStackTrace();
                            showRestartError("11");
                        }

                    } else if (billingResult.b() == -3) {
                        PnLog.error(TAG, "启动BillingClient>>  超时不可用，检查网络，稍后再试。");

                        if (needsRetry) {
                            PnLog.debug(TAG, "执行掉单查询时，发现超时不可用");
                            subscriptionAvailable = false;
                            needsRetry = false;
                        }
                    } else if (billingResult.b() == 3) {
                        PnLog.error(TAG, "启动BillingClient>>  请检查Play商店应用是否需要更新、检查Google play 服务、是否设置Google账户、国家地区、企业用户是否已禁止用户进行购买、Google Play 无法通过用户的付款方式收费...");
                        showRetryError("03-BILLING_UNAVAILABLE");
                    } else {
                        PnLog.error(TAG, "启动BillingClient>>  未知错误，稍后再试！code:" + billingResult.b());
                    }
                    handleBillingError(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                PnLog.error(TAG, "启动BillingClient>>  onBillingServiceDisconnected()");
                if (purchaseListener != null) {
                    purchaseListener.onConnectionChanged(false);
                }
            }
        });
    }

    /**
     * Purchase update callback. On success only the first purchase in the list is acted on; the
     * rest are logged. State 1 stores the order id and notifies the listener, while states 2 and 0
     * are only logged.
     */
    @Override // d.j_2
    public void a(com.android.billingclient.api.d_2 billingResult, List list) {
        PnLog.debug(TAG, "*** 购买项更新,处理返回数据 ***    " + this);
        // Every result code is reported, including success.
        BillingCodeReporter.report(billingResult.b());
        if (billingResult.b() == 0) {
            // An empty successful result still notifies the listener, with a null purchase.
            if (list == null || list.size() == 0) {
                PnLog.debug(TAG,"购买项状态>> " +"任务执行成功，但是未获得购买项");
                notifyPurchaseListener("购买项状态>> ",null);
                return;
            } else {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    PnLog.debug(TAG, "购买项状态>> 购买项信息：" + purchase.toString());
                    if (purchase.h()) {
                        PnLog.debug(TAG, "购买项状态>> 购买项已确认。");
                    } else {
                        PnLog.debug(TAG, "购买项状态>> 购买项未确认："+purchase.d().toString());
                    }
                }
                Purchase purchase2 = (Purchase) list.get(0);
                int state = purchase2.e(); // 0 未指明，1 已付费，2 待处理
                String transactionId = purchase2.b();
                PnLog.debug(TAG, "购买项状态>> 处理购买项："+purchase2.d().toString()+" 状态："+state+"，是否确认："+purchase2.h()+" 订单号："+transactionId+" 是否执行购买："+purchaseInProgress+"  有效负载："+purchase2.a());

                if (state == 1) {
                    PnLog.debug(TAG,"购买项状态>> " +"已付费。开始处理数据。");
                    pendingOrderId = transactionId;
                    PnLog.debug(TAG, "购买项状态>> 存储临时订单号:"+ pendingOrderId);
                    notifyPurchaseListener("购买项状态>> ",purchase2);
                }
                if (state == 2) {
                    PnLog.warn(TAG,"购买项状态>> " +"待处理的购买（应用外）");
                }
                if (state == 0) {
                    PnLog.warn(TAG,"购买项状态>> " +"未指明状态");
                }
            }
        } else {
            // Error codes map to prompt keys: -1 gives restart "05", 6 gives retry "13", 5 gives
            // retry "06", -3 gives retry "07", 4 gives retry "04", and any other code gives
            // restart "15". These show only while a purchase is in progress.
            if (billingResult.b() == -1) {
                showRestartError("05");
            } else if (billingResult.b() == 6) {
                showRetryError("13");
            } else if (billingResult.b() == 5) {
                showRetryError("06");
            } else if (billingResult.b() == -3) {
                showRetryError("07");
            } else if (billingResult.b() == 4) {
                showRetryError("04");
            } else {
                PnLog.debug(TAG, "购买项状态>> " + "未知的错误码: " + billingResult.b() + " msg:" + billingResult.a());
                showRestartError("15");
            }
            handleBillingError(billingResult);
        }
        // Logging only. Purchases whose d() text contains "android.test.purchased" are left out of
        // the error log.
        if (billingResult.b() != 0 && list != null) {
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Purchase purchase3 = (Purchase) it2.next();
                if (purchase3 != null && !purchase3.d().contains("android.test.purchased")) {
                    PnLog.error(TAG, "购买项状态>> " + "错误码：" + billingResult.b()+"错误信息:"+billingResult.a());
                }
            }
        }
        // Reached after a failure or a non-empty success. The empty-success branch above returns
        // before this line.
        purchaseInProgress = false;
        PnLog.debug(TAG,"购买项状态>> " +"购买项处理完成。");
        PnLog.debug(TAG,"----------------------------------");
    }

    /**
     * Calls the client directly without executeWhenConnected. confirmListener is invoked whatever
     * result code comes back.
     */
    public void acknowledgePurchase(String token, final ConfirmCallback confirmListener) {

        PnLog.debug(TAG, "**** 确认购买项 ****");
        d.a_2 acknowledgePurchaseParams =
                d.a_2.b()
                        .b(token)
                        .a();
        billingClient.a(acknowledgePurchaseParams, new d.b_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                PnLog.debug(TAG, "确认购买>>结果: " + billingResult.b());
                confirmListener.onConfirmed();
            }
        });
    }

    /**
     * Closes and clears the field only when d() is true. Otherwise billingClient is left
     * unchanged.
     */
    public void releaseBillingClient() {
        PnLog.debug(TAG, "*** 释放billingClient资源 ***");
        if (billingClient != null && billingClient.d()) {
            billingClient.c();
            billingClient = null;
        }
    }

    public void consumePurchase(final String purchaseToken2, final String transactionid) {
        PnLog.verbose(TAG, "*** 执行消费 *** ");

        PnLog.debug(TAG, "执行消费>>purchaseToken: " + purchaseToken2+" transactionid："+transactionid);

        // Clears the pending order id and forwards the token and code for every outcome, success
        // or failure.
        final d.e_2 listener = new d.e_2() {
            @Override // d.e_2
            public void a(com.android.billingclient.api.d_2 billingResult, String str) {
                PnLog.debug(BillingManager.TAG, "执行消费>>消费结果：" + billingResult.b() + " purchaseToken: " + str);
                PnLog.debug(TAG,"消费执行结束>>清空临时订单号: " + pendingOrderId);
                pendingOrderId = "";
                if (purchaseListener != null) {
                    purchaseListener.onConsumeFinished(str, billingResult.b());
                }

            }
        };

        Runnable consumeRunnable = new Runnable() {
            @Override
            public void run() {
                PnLog.debug(TAG, "执行消费>>开始执行消费...");
                d.d_2.a_2 obj = d.d_2.b().b(purchaseToken2);
                billingClient.b(obj.a(), listener);
            }
        };

        executeWhenConnected(consumeRunnable);
    }

    /**
     * Uses the first offer's token when the product has offers and an empty string otherwise. The
     * login check only logs; the flow is launched either way.
     */
    public void launchPurchaseFlow(com.android.billingclient.api.e_2 pD) {
        PnLog.debug(TAG, "开始执行购买流>> 商品信息:" + pD.toString());

        Runnable purchaseLaunchTask = new Runnable() {
            @Override
            public void run() {
                if (!PnApi.isLoggedIn()) {
                    PnLog.error(TAG, "开始执行购买流>> 用户未登录，不应该看到此日志！");
                }
                PnLog.warn(TAG, "开始执行购买流>> 执行Google购买弹框...");
                String offerToken = "";
                List offers = pD.e();
                if (offers != null && offers.size() > 0) {
                    offerToken = ((com.android.billingclient.api.e_2.d_2) offers.get(0)).a();
                }

                com.android.billingclient.api.c_2.b_2 oParams = com.android.billingclient.api.c_2.b_2.a()
                        .c(pD)
                        .b(offerToken)
                        .a();

                List oParamsList = new ArrayList();
                oParamsList.add(oParams);

                com.android.billingclient.api.c_2 bfParams = com.android.billingclient.api.c_2.a()
                        .b(oParamsList)
                        .a();

                // Set before e(...) so that errors arriving during the flow can show prompts.
                purchaseInProgress = true;
                billingClient.e(activity, bfParams);

                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFlowStarted();
                }
            }
        };

        // Execute when connected
        executeWhenConnected(purchaseLaunchTask);
    }

    /**
     * While the state is unavailable and a purchase listener exists, reports -3 to that listener,
     * restores the flag and returns. The listener passed in is then never called. If
     * purchaseListener is null, the query runs as usual.
     */
    public void querySkuDetails(final String productType, final String productId, final d.g listener) {
        PnLog.debug(TAG, "*** 查询商品项详细信息 ***");

        if (!subscriptionAvailable) {
            PnLog.warn(TAG, "当前超时，状态不可用");
            if (purchaseListener != null) {
                PnLog.warn(TAG, "当前超时，状态不可用，返回-3");
                purchaseListener.onBillingError(-3);
                subscriptionAvailable = true;
                return;
            }
        }


        Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                com.android.billingclient.api.f_2.b_2 productItem = com.android.billingclient.api.f_2.b_2.a()
                        .b(productId)
                        .c(productType)
                        .a();

                List lst = new ArrayList();
                lst.add(productItem);

                com.android.billingclient.api.f_2 queryParams = com.android.billingclient.api.f_2.a()
                        .b(lst)
                        .a();
                billingClient.g(queryParams, new d.g() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                        PnLog.debug(BillingManager.TAG, "查询商品项详细信息>> 查询结束，返回结果。");
                        listener.a(billingResult, list);
                    }
                });
            }
        };

        executeWhenConnected(queryRunnable);
    }


    /**
     * Runs two queries in sequence, the "subs" one nested inside the "inapp" result. All in-app
     * purchases are returned, plus only those subscriptions whose h() is false. Null is returned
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

                d.k_2 inAppParams = d.k_2.a()
                        .b("inapp")
                        .a();

                billingClient.h(inAppParams, new i_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                        PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 返回消费项结果，code：" + billingResult.b());

                        List unconsumedList = new ArrayList();
                        // In-app purchases are kept regardless of h().
                        if (billingResult.b() == 0 && list.size() > 0) {
                            PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 未消费的消费项。size:" + list.size());
                            unconsumedList.addAll(list);
                        }

                        PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 开始查询未确认的订阅项...");

                        d.k_2 subsParams = d.k_2.a()
                                .b("subs")
                                .a();

                        billingClient.h(subsParams, new i_2() {
                            @Override
                            public void a(com.android.billingclient.api.d_2 billingResult, List list) {
                                PnLog.debug(BillingManager.TAG, "查询未确认的购买项>> 返回订阅项结果，code：" + billingResult.b());

                                if (billingResult.b() == 0 && list.size() > 0) {
                                    List unacknowledgedList = new ArrayList();

                                    Iterator it = list.iterator();
                                    while (it.hasNext()) {
                                        Purchase purchase = (Purchase) it.next();
                                        if (!purchase.h()) {
                                            unacknowledgedList.add(purchase);
                                            PnLog.warn(BillingManager.TAG, "查询未确认的购买项>> 未确认的订阅项："+purchase.d().toString());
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
     * A null or empty list answers null at once without connecting.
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

    final boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    public void setNeedsRetry(boolean b) {
        needsRetry = b;
    }

    /**
     * Builds the client with this instance as its update listener. The activity is kept for
     * launching purchase flows.
     */
    public BillingManager(Activity activity2, PurchaseCallback purchaseCallback) {
        PnLog.verbose(TAG, "初始化BillingManager 创建BillingClient");
        activity = activity2;
        purchaseListener = purchaseCallback;
        billingClient = com.android.billingclient.api.a_2.f(activity2)
                .b()
                .c(this)
                .a();
    }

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
            PnWebView pageView = new ProductsWebView(this, PnApplication.application);
            pageView.addJavascriptInterface(new JsBridge(pageView, null), "AlraLorNative");
            pageView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/products.html");
        }

    class ProductsWebView extends PnWebView {
        final OpenProductsPageTask task;

        @Override // com.pn.sdk.wrappWebview.PnWebView
        public void onPageInit() {
            // Sends {"productIdentifiers":[...]} to the page. For ids ["a","b"] that is
            // {"productIdentifiers":["a","b"]}, and a null or empty list sends an empty array. If
            // the JSON put fails, an empty string is still passed to setPageData.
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
            try {
                data.put("productIdentifiers", identifiers);
                json = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PnLog.debug(BillingManager.TAG, "jsonStr to js: " + json);
            setPageData(json);
        }

        /**
         * Forwards the page's list to the caller after the base handling. A null callback means
         * the result is dropped.
         */
        @Override // com.pn.sdk.wrappWebview.PnWebView
        public void logProductDetails(List list) {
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
     * Queries in-app products first, then subscriptions. If neither query yields anything, it
     * falls back to the web page.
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
            if (billingManager.billingClient == null) {
                PnLog.error(BillingManager.TAG, "查询充值项>>billingClient为null，监听器返回null,并提示重新游戏。");
                billingManager.showRestartError("11");
                callback.onResult(null);
                return;
            }

            PnLog.debug(BillingManager.TAG, "查询充值项>>开始查询消费项...");

            List productItems = new ArrayList();
            Iterator productIdIterator = productIds.iterator();
            while (productIdIterator.hasNext()) {
                String productId = (String) productIdIterator.next();
                PnLog.debug(BillingManager.TAG, "查询充值项>>productId:" + productId);


                com.android.billingclient.api.f_2.b_2 productItem = com.android.billingclient.api.f_2.b_2.a()
                        .b(productId)
                        .c("inapp")
                        .a();
                productItems.add(productItem);
            }

            com.android.billingclient.api.f_2 queryParams = com.android.billingclient.api.f_2.a()
                    .b(productItems)
                    .a();

            // The client is read again here; the null check above covers only this call.
            billingManager.billingClient.g(queryParams, new ProductDetailsCallback(this));
        }

    /**
     * A successful in-app query continues with the merge. A failed one queries subscriptions alone
     * and, if those are empty too, opens the products page.
     */
    class ProductDetailsCallback implements d.g {
        final QueryProductsTask task;

        @Override
        public void a(com.android.billingclient.api.d_2 billingResult, List list) {
            if (billingResult.b() == 0) {
                PnLog.debug(BillingManager.TAG, "消费项查询结束，开始查询订阅项...");
                task.billingManager.querySubscriptions(task.productIds, new MergedPurchaseCallback(this, list));
                return;
            }

            PnLog.warn(BillingManager.TAG, "查询充值项>>消费项查询失败，开始查询订阅项");
            task.billingManager.querySubscriptions(task.productIds, new SubscriptionFallbackCallback(this));

        }

        ProductDetailsCallback(QueryProductsTask task) {
            this.task = task;
        }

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
         * Merges the two results. In-app items are converted first and subscriptions are appended
         * after them, so two in-app items and one subscription give a list of three with the
         * in-app items first.
         */
        class MergedPurchaseCallback implements ProductsCallback {
            final ProductDetailsCallback detailsCallback;
            final List inAppPurchases;

            @Override
            public void onResult(List list) {
                if (!task.billingManager.hasItems(inAppPurchases)) {
                    if (detailsCallback.task.billingManager.hasItems(list)) {
                        PnLog.debug(BillingManager.TAG, "未查到消费项，只返回订阅项列表。");
                        detailsCallback.task.callback.onResult(list);
                    } else {
                        PnLog.warn(BillingManager.TAG, "未查到消费项和订阅项。执行页面查询...");
                        detailsCallback.task.billingManager.openProductsPage(detailsCallback.task.productIds, detailsCallback.task.callback);
                    }
                } else {
                    // Only the in-app list needs converting here, because querySubscriptions
                    // already converted the subscription list.
                    List result = PurchaseUtils.convertProductDetails(inAppPurchases);
                    PnLog.debug(BillingManager.TAG, "查询到消费项，消费项列表：" + result.toString());

                    if (task.billingManager.hasItems(list)) {
                        PnLog.debug(BillingManager.TAG, "查询到订阅项，订阅项列表：" + list.toString());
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
