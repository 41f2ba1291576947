/*
 * Exposes the SDK's entry points to the game through a lazily created singleton. init2 stores
 * launch parameters, loads a local init page into a WebView and starts the optional third-party
 * SDKs. signIn2 and signOut2 route by login type to provider helpers, while login, payment, review
 * and page requests become intents to PnMainActivity carrying a BundleFactory bundle. Results go
 * back to the game as broadcasts limited to this package. Permission handling shares
 * pendingPermissions, a one-shot receiver and comma-separated denied and prohibited lists in
 * LocalStore, so requestPermission2 must fill the pending list before onPermissionResult can
 * complete it.
 */
package pn.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.bytedance.applog.AppLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.PnWebView;

import aliauth.AliAuthHelper;

import alralor.app.PnApplication;

import alralor.billing.BillingManager;
import billing.PurchasesQueryListener;

import fragments.BundleFactory;

import exit.ExitHelper;

import app.launch.ActivityHost;

import ntauth.NtAuthHelper;

import permission.PermissionListener;

import setting.PermissionSettingPage;

import tapdb.TapDbHelper;

import app.rewardads.AppLovinRewardHelper;
import app.rewardads.DataHelper;
import app.rewardads.FacebookHelper;
import app.rewardads.GoogleHelper;
import app.rewardads.LoginListener;
import app.rewardads.TapHelper;
import app.rewardads.TencentHelper;

import alralor.util.AppUtils;
import alralor.util.LocalStore;
import alralor.util.MessageUtil;
import alralor.util.PnConfig;
import alralor.util.PnLog;
import alralor.util.ResourceUtil;
import alralor.util.ResultCallback;
import util.TempCache;

import huawei.HuaweiHelper;
import huawei.HuaweiIapHelper;
import huawei.HuaweiLoginHelper;

import web.BackgroundTasks;
import web.JsBridge;

import wechat.WechatHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外接口：初始化、登录、支付、权限与页面跳转
 */
public class PnApi {

    /**
     * Created at most once by getInstance, so instance fields such as the pending permission list
     * act as process-wide state.
     */
    private static PnApi ourInstance;
    /**
     * Seconds since the epoch of the last call that throttleTextRequest let through; it is static,
     * so all callers share it.
     */
    private static long lastCallTime = 0;
    /**
     * Static and overwritten by each handlePermissionAction call, so only the most recent caller
     * hears later results from onPermissionResult.
     */
    static PermissionCallback permissionCallback;
    public static String expiryDate = "2022-12-08 17:00:00";
    /**
     * Kept on the instance so the helper built by startAliyunAuth stays referenced after that
     * method returns; each atauth login replaces it.
     */
    AliAuthHelper mAuthHelper;
    /**
     * Holds the WebView that init2 creates to run init.html; each init2 call replaces it.
     */
    private static PnWebView webView;
    /**
     * Holds one listener at a time: a new requestPermission2 call that needs the user's answer
     * overwrites the previous one.
     */
    private PermissionListener permissionListener; // 权限监听器
    /**
     * Permissions still waiting for a grant. requestPermission2 replaces the list with the
     * declared subset of its request, and areAllPermissionsGranted and onPermissionResult shrink
     * it as grants are seen.
     */
    private List pendingPermissions = new ArrayList();
    /**
     * Registered by requestPermission2 for the "requestPermissions" action, which
     * onPermissionResult sends with responseCode 0 once nothing is pending. A missing extra reads
     * as -1 and, like any non-zero code, reports failure.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PnLog.debug("AlraLor Api", "接收权限广播");
            if (intent != null) {
                int responseCode = intent.getIntExtra("responseCode", -1);
                if (responseCode == 0) {
                    if (permissionListener != null) {
                        permissionListener.onSuccess();
                    }
                } else if (permissionListener != null) {
                    permissionListener.onFailure();
                }
            }
            // Unregisters after the first broadcast, even when the intent is null, so each
            // registration answers exactly one request.
            context.unregisterReceiver(this);
        }
    };

    /**
     * Persists the resolved values under fixed LocalStore keys, after init2 has applied the config
     * overrides and the channel suffix.
     */
    private void saveInitParams(String appid, String appkey, String channel, String langid) {
        LocalStore.put("appid", appid);
        LocalStore.put("appkey", appkey);
        LocalStore.put("channel", channel);
        LocalStore.put("langid", langid);
    }

    /**
     * Returns without calling back when atauth_key is missing, so the caller hears nothing in that
     * case. getAuthKey reads the same key again when the helper is built.
     */
    private void startAliyunAuth(Context ctx, final LoginListener callback) {
        String atauthKey = PnConfig.getConfig("atauth_key");
        PnLog.debug("AlraLor Api", "阿里一键登录>> atauth_key: " + atauthKey);
        if (TextUtils.isEmpty(atauthKey)) {
            PnLog.error("AlraLor Api", "阿里一键登录>> atauth_key is empty , return!");
            return;
        }
        this.mAuthHelper = AliAuthHelper.create(ctx, new TokenResultListener() {
            // A success without a token (the login page opening) is not the login's answer.
            @Override
            public void onTokenSuccess(String result) {
                String token = "";
                try {
                    // optString gives "" when the field is absent, and unparsable text leaves the
                    // initial "", so neither case reaches the callback; only the parse failure is
                    // logged.
                    token = new JSONObject(result).optString("token");
                } catch (JSONException e) {
                    PnLog.error("AlraLor Api", "阿里一键登录>> token: " + result);
                }
                if (!TextUtils.isEmpty(token)) {
                    callback.onLoginResult(true, "", token, "", "");
                }
            }

            @Override
            public void onTokenFailed(String result) {
                // The raw failure text goes back as the last argument, with the success flag false
                // and the token empty.
                callback.onLoginResult(false, "", "", "", result);
            }
        }, getAuthKey());
        PnLog.verbose("AlraLor Api", "阿里一键登录>>  --start--");
        // The page parameters come from AppUtils.getAuthPageParam; the result arrives later
        // through the listener above, not from this call.
        this.mAuthHelper.login(AppUtils.getAuthPageParam(ctx), "", "");
    }

    /**
     * Two stores are queried: Huawei IAP when HuaweiHelper.shouldUseHuawei() is true, otherwise
     * BillingManager. Either way at most one purchase per query is replayed, by broadcasting its
     * product id through requestPayment; nothing is consumed here.
     */
    private static void queryUnfinishedPurchases(final Activity activity) {
        PnLog.debug("AlraLor Api", "执行查询补单");
        if (HuaweiHelper.shouldUseHuawei()) {
            HuaweiIapHelper.getInstance().queryOwnedPurchases(activity, new HuaweiIapHelper.OwnedPurchasesListener() {
                // Owned consumables are those not consumed yet; as on Play, the first is handled.
                @Override
                public void onSuccess(OwnedPurchasesResult result) {
                    List<String> purchases = result.getInAppPurchaseDataList();
                    if (purchases == null || purchases.isEmpty()) {
                        PnLog.debug("AlraLor Api", "查询补单>> 没有查询到未消耗的华为购买项");
                        return;
                    }
                    try {
                        // InAppPurchaseData parses the JSON string of the first owned item; a
                        // parse error is only logged and no payment is requested.
                        requestPayment(new InAppPurchaseData(purchases.get(0)).getProductId());
                    } catch (JSONException e) {
                        PnLog.error("AlraLor Api", "查询补单>> 解析华为购买项JSON数据发生错误：" + e.getMessage());
                    }
                }

                @Override
                public void onFail(Exception e) {
                    PnLog.error("AlraLor Api", "查询补单>> 华为查询失败：" + e.getMessage());
                }
            });
        } else {
            try {
                // Each query builds a fresh BillingManager with a null second argument; it is
                // released inside the callback before the result is examined.
                final BillingManager billingManager = new BillingManager(activity, null);
                billingManager.queryUnconsumedPurchases(new PurchasesQueryListener() {
                    @Override
                    public void onResult(List purchaseList) {
                        PnLog.debug("AlraLor Api", "查询补单>> billingManager: " + billingManager.toString());
                        // The client is released first, so no return path below leaves it open.
                        billingManager.releaseBillingClient();
                        if (purchaseList == null || purchaseList.size() == 0) {
                            PnLog.debug("AlraLor Api", "查询补单>> 没有查询到未确认的购买项");
                            // An empty result means nothing is in flight, so any order ids left in
                            // the skip list are dropped.
                            BillingManager.pendingSkus.clear();
                            return;
                        }
                        // Only the first purchase is handled; any others wait for a later query.
                        Purchase purchase = (Purchase) purchaseList.get(0);
                        String jsonData = purchase.getOriginalJson();
                        String mProductId = "";
                        String orderId = "";
                        try {
                            PnLog.debug("AlraLor Api", "查询补单>> 解析购买项JSON数据:" + jsonData);
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // getString throws on a missing key, and whatever was assigned before
                            // the throw is kept; for example productId may be set while orderId is
                            // still empty.
                            mProductId = jsonObject.getString("productId");
                            orderId = jsonObject.getString("orderId");
                        } catch (JSONException e) {
                            PnLog.error("AlraLor Api", "查询补单>> 解析购买项JSON数据发生错误：");
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(mProductId)) {
                            PnLog.error("AlraLor Api", "查询补单>> 购买项id为null，return");
                            return;
                        }

                        // 刚买完商品，等待交易执行到达完成状态时候的商品，防止跟购买操作重复发放
                        if (TextUtils.equals(orderId, BillingManager.pendingOrderId)) {
                            PnLog.warn("AlraLor Api", "购买任务未结束，不执行补单相关操作。");
                            // Clearing the marker means the next query treats the same order as
                            // unfinished and replays it.
                            BillingManager.pendingOrderId = "";
                            return;
                        }
                        // 如果当前的order_id 在pending列表中
                        if (BillingManager.pendingSkus.contains(orderId)) {
                            PnLog.warn("AlraLor Api", "该订单正在执行补过单...return。");
                            // Removing the id means the order is skipped only this once; a later
                            // query replays it if it is still unconsumed.
                            BillingManager.pendingSkus.remove(orderId);
                            return;
                        }

                        requestPayment(mProductId);
                    }

                });
            } catch (NoClassDefFoundError e) {
                // Reached when the billing library classes are not packaged; the query is then
                // skipped with only a log.
                PnLog.error("AlraLor Api", "BillingManager init error.");
                e.printStackTrace();
            }
        }
    }  //查询补单

    /**
     * Sends "AlraLorRequestPaymentNotification" with the product id and exchange=true; setPackage
     * keeps delivery inside this app, and the receivers live outside this class.
     */
    private static void requestPayment(String mProductId) {
        PnLog.debug("AlraLor Api", "查询补单>> 发起补单: " + mProductId);
        Intent intent = new Intent("AlraLorRequestPaymentNotification");
        intent.putExtra("productid", mProductId);
        intent.putExtra("exchange", true);
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * Returns "" rather than null when atauth_key is not configured, and logs an error.
     */
    public static String getAuthKey() {
        String atauthKey = PnConfig.getConfig("atauth_key");
        if (TextUtils.isEmpty(atauthKey)) {
            PnLog.error("AlraLor Api", "阿里一键登录>> 缺少atauth_key配置!");
            return "";
        } else {
            PnLog.debug("AlraLor Api", "阿里一键登录>> sdkInfo: " + atauthKey);
            return atauthKey;
        }
    }

    /**
     * Creates the singleton lazily under the class lock; the second null check stops two threads
     * that both saw null from creating two instances.
     */
    public static PnApi getInstance() {
        if (ourInstance == null) {
            synchronized (PnApi.class) {
                if (ourInstance == null) {
                    ourInstance = new PnApi();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Runs WechatHelper.init only when a WeChat app id exists and AppUtils reports "wechat" as
     * supported; otherwise init2 skips it without a log.
     */
    private void initWechat() {
        String wxAppid = WechatHelper.getAppId();
        if (!TextUtils.isEmpty(wxAppid) && AppUtils.isSupported("wechat")) {
            PnLog.debug("AlraLor Api", "初始化微信。");
            WechatHelper.init(PnApplication.application);
        }
    }

    /**
     * Replaces the pending list with a copy of the given names, then lets areAllPermissionsGranted
     * drop the granted ones; true means none are left.
     */
    private boolean updatePendingPermissions(String[] permissions) {
        PnLog.verbose("AlraLor Api", "判断是否已授予权限?");
        // Arrays.asList is fixed-size, which is why an ArrayList copy is made:
        // areAllPermissionsGranted removes entries from the list.
        List permissionList = Arrays.asList(permissions);
        pendingPermissions = new ArrayList(permissionList);
        return areAllPermissionsGranted();
    }

    /**
     * Only the exact string "true" under "privateSigned" counts as logged in; a null map, a
     * missing or empty value, or any other text answers false.
     */
    public static boolean isLoggedIn() {
        Map configMap = PnApplication.configMap;
        if (configMap == null) {
            PnLog.debug("AlraLor Api", "临时缓存为null,没有完成登录。");
            return false;
        } else {
            String privateSigned = (String) configMap.get("privateSigned");
            if (TextUtils.isEmpty(privateSigned)) {
                PnLog.debug("AlraLor Api", "未登录状态。");
                return false;
            } else if (TextUtils.equals(privateSigned, "true")) {
                PnLog.debug("AlraLor Api", "已登录状态。");
                return true;
            } else {
                PnLog.debug("AlraLor Api", "未登录。");
                return false;
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the main thread. Foreground state and login are checked when the 3000
     * ms delay ends, not at call time.
     */
    public static void delayedQueryPurchases(final Activity activity) {
        PnLog.debug("AlraLor Api", "延迟补单>>3秒后执行查询补单");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PnApplication.isForeground) {
                    // 登录逻辑
                    if (PnApi.isLoggedIn()) {
                        PnLog.debug("AlraLor Api", "延迟补单>>延迟了3秒并且应用活跃于前台，执行查询补单。");
                        PnApi.queryUnfinishedPurchases(activity);
                    } else {
                        PnLog.debug("AlraLor Api", "延迟补单>>未登录状态，不执行补单!");
                    }
                } else {
                    PnLog.debug("AlraLor Api", "延迟补单>>延迟了3秒，但是应用已经退到后台，不执行查询补单。");
                }
            }
        }, 3000L);
    }  //延迟补单

    /**
     * Any value other than "bind" adds FLAG_ACTIVITY_SINGLE_TOP; the raw value also goes in
     * "extra" for PnMainActivity to read.
     */
    public void startEmailLogin(Activity activity, String bindAccount) {
        PnLog.debug("AlraLor Api", String.format(Locale.CHINA, "requesEmailLogin(activity,%s)", bindAccount));
        Intent intent = new Intent(activity, PnMainActivity.class);
        if (!TextUtils.equals(bindAccount, "bind")) {
            PnLog.debug("AlraLor Api", "not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestEmailLogin");
        intent.putExtra("extra", bindAccount);
        activity.startActivity(intent);
    }

    /**
     * Works like startEmailLogin, with "requestSmsLogin" as the type.
     */
    public void startSmsLogin(Activity activity, String bindAccount) {
        PnLog.debug("AlraLor Api", String.format(Locale.CHINA, "requesSmstLogin(activity,%s)", bindAccount));
        Intent intent = new Intent(activity, PnMainActivity.class);
        if (!TextUtils.equals(bindAccount, "bind")) {
            PnLog.debug("AlraLor Api", "not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestSmsLogin");
        intent.putExtra("extra", bindAccount);
        activity.startActivity(intent);
    }

    /**
     * The same "requestLogin" value goes into the intent's "type" and into the bundle, so
     * PnMainActivity sees it either way.
     */
    public void startLogin(Activity activity, String isFast, String defaultPlayerName, String loginTimeout) {
        PnLog.debug("AlraLor Api", String.format(Locale.CHINA, "requestLogin(activity,%s, %s, %s)", isFast, defaultPlayerName, loginTimeout));
        Intent intent = new Intent(activity, PnMainActivity.class);
        String type = "requestLogin";
        intent.putExtra("type", type);
        intent.putExtra("bundle", BundleFactory.createLoginBundle(type, isFast, defaultPlayerName, loginTimeout));
        activity.startActivity(intent);
    }

    /**
     * Below Android 6.0 there are no runtime grants, so it succeeds at once. Otherwise only the
     * permissions AppUtils finds declared by the app are kept, and if none are declared it fails
     * at once. If every kept permission is already granted it succeeds; otherwise it stores the
     * listener, registers the one-shot receiver on the application and starts PnMainActivity with
     * the still-pending names.
     */
    public void requestPermission2(Activity activity, PermissionListener listener, String isNecessary, boolean isRequest, String... permissions) {
        PnLog.debug("AlraLor Api", String.format(java.util.Locale.CHINA, "requestPermission(activity, %s , permissions)", isNecessary));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PnLog.debug("AlraLor Api", "Android Version < 6.0 , return");
            listener.onSuccess();
        } else {
            // For example, asking for CAMERA plus a permission the app does not declare keeps just
            // CAMERA.
            List existPermissions = AppUtils.toList(AppUtils.getDeclaredPermissions(activity, permissions));

            if (existPermissions == null || existPermissions.size() == 0) {
                PnLog.error("AlraLor Api", "请求的权限没有在AndroidManifest.xml中声明,return!");
                listener.onFailure();
                return;
            }

            int size = existPermissions.size();
            String[] existPermissionsArray = new String[size];
            existPermissions.toArray(existPermissionsArray);

            StringBuffer sb = new StringBuffer();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    sb.append(existPermissionsArray[i]);
                    sb.append(" ");
                }
                PnLog.debug("AlraLor Api", "existPermissionsArray: " + sb.toString());
            }

            // 通过库函数筛选permissions与已经获取的权限比较，得到未授予权限列表
            if (this.updatePendingPermissions(existPermissionsArray)) {
                PnLog.debug("AlraLor Api", "权限已授予");
                listener.onSuccess();
            } else {
                this.permissionListener = listener;
                IntentFilter intentFilter = new IntentFilter("requestPermissions");
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which matches
                // the setPackage call in onPermissionResult.
                ContextCompat.registerReceiver(PnApplication.application, this.permissionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                String[] mPendingPermissionsArray = new String[this.pendingPermissions.size()];
                this.pendingPermissions.toArray(mPendingPermissionsArray);
                // The listener stays unanswered until the receiver gets the "requestPermissions"
                // broadcast.
                this.startPermissionActivity(activity, isRequest, isNecessary, mPendingPermissionsArray);
            }
        }
    }

    /**
     * Appends the name plus a trailing comma, so the list grows from "" to "A," to "A,B,". The
     * check is a text contains on the whole stored string, and isPermissionDenied later splits
     * that string on commas.
     */
    public void addDeniedPermission(String permission) {
        String deniedPermissions = LocalStore.get("deniedPermissions", "");
        PnLog.debug("AlraLor Api", "被拒绝的权限: " + deniedPermissions);
        if (deniedPermissions.contains(permission)) {
            PnLog.debug("AlraLor Api", "被拒绝的权限列表中已经包含 " + permission);
        } else {
            StringBuffer stringBuffer = new StringBuffer(deniedPermissions);
            stringBuffer.append(permission);
            stringBuffer.append(",");
            PnLog.debug("AlraLor Api", "新增后的被拒绝的权限: " + stringBuffer.toString());
            LocalStore.put("deniedPermissions", stringBuffer.toString());
        }
    }

    /**
     * Uses the same format as addDeniedPermission but stores under "prohibitPermissions", the key
     * that removeProhibitedPermission reads.
     */
    public void addProhibitedPermission(String permission) {
        String prohibitedPermissions = LocalStore.get("prohibitPermissions", "");
        PnLog.debug("AlraLor Api", "被禁止的权限: " + prohibitedPermissions);
        if (prohibitedPermissions.contains(permission)) {
            PnLog.debug("AlraLor Api", "被禁止的权限列表中已经包含 " + permission);
        } else {
            StringBuffer stringBuffer = new StringBuffer(prohibitedPermissions);
            stringBuffer.append(permission);
            stringBuffer.append(",");
            PnLog.debug("AlraLor Api", "新增后的被禁止的权限: " + stringBuffer.toString());
            LocalStore.put("prohibitPermissions", stringBuffer.toString());
        }
    }

    /**
     * Success and failure share the "AlraLorPaymentNotification" action, so the game listens on one
     * receiver.
     */
    public void sendPaymentEndBroadcast2(String productid, String nonce, String orderid, String transactionId) {
        PnLog.verbose("AlraLor Api", String.format(java.util.Locale.CHINA, "充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)", productid, nonce, orderid, transactionId));
        Intent intent = new Intent("AlraLorPaymentNotification");
        intent.putExtra("productid", productid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderid);
        intent.putExtra("transactionid", transactionId);
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * Uses the same action and the same four extras as a finished payment, each set to "", so the
     * game's single receiver is also told when a payment fails or is cancelled.
     */
    public void sendPaymentFailedBroadcast() {
        PnLog.error("AlraLor Api", "充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("AlraLorPaymentNotification");
        intent.putExtra("productid", "");
        intent.putExtra("nonce", "");
        intent.putExtra("orderid", "");
        intent.putExtra("transactionid", "");
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * Each provider check is a separate if, and the names are distinct, so at most one branch
     * runs. An empty or unknown loginType returns without calling the callback, and sms and email
     * open PnMainActivity without using the callback at all.
     */
    public void signIn2(Activity activity, String loginType, String bindAccount, LoginListener callback) {
        PnLog.debug("AlraLor Api", String.format(Locale.CHINA, "signIn(activity,%s, %s)", loginType, bindAccount));
        if (TextUtils.isEmpty(loginType)) {
            PnLog.debug("AlraLor Api", "缺少provider参数");
            return;
        }

        if (TextUtils.equals(loginType, "facebook")) {
            FacebookHelper.getInstance().login(activity, callback);
        }
        if (TextUtils.equals(loginType, "google")) {
            GoogleHelper.login(activity, bindAccount, callback);
        }
        if (TextUtils.equals(loginType, "huawei")) {
            // Huawei login runs only when shouldUseHuawei is true; otherwise an error is logged
            // and the callback is not called.
            if (HuaweiHelper.shouldUseHuawei()) {
                HuaweiLoginHelper.getInstance(activity).signIn(activity, callback);
            } else {
                PnLog.error("AlraLor Api", "不是鸿蒙系统,不支持华为登录。传入的登录类型：" + loginType);
            }

        }
        if (TextUtils.equals(loginType, "wechat")) {
            WechatHelper.authorize("login", callback);
        }
        if (TextUtils.equals(loginType, "atauth")) {
            this.startAliyunAuth(activity, callback);
        }
        // getInstance is called twice here, and the login runs only when it returns non-null.
        if (TextUtils.equals(loginType, "ntauth") && NtAuthHelper.getInstance(activity) != null) {
            NtAuthHelper.getInstance(activity).login(callback);
        }
        if (TextUtils.equals(loginType, "taptap")) {
            TapHelper.login(activity, callback);
        }
        if (TextUtils.equals(loginType, "qq")) {
            if (TencentHelper.isConfigured()) {
                TencentHelper.login(activity, callback);
            } else {
                PnLog.error("AlraLor Api", "缺少qq_appid配置");
            }
        }
        if (TextUtils.equals(loginType, "sms")) {
            this.startSmsLogin(activity, bindAccount);
        }
        if (TextUtils.equals(loginType, "email")) {
            this.startEmailLogin(activity, bindAccount);
        }
    }

    /**
     * The stored jwt and the "privateSigned" cache entry are cleared first, then the analytics
     * user ids, then the provider named by the stored loginType. The game is told through
     * "AlraLorPassportNotification", which carries no extras, and the web pages are logged out
     * last.
     */
    public void signOut2(Activity activity) {
        PnLog.debug("AlraLor Api", "signOut()");
        LocalStore.remove("jwt");
        TempCache.remove("privateSigned");
        if (!TextUtils.isEmpty(PnConfig.getConfig("tapdb"))) {
            PnLog.debug("AlraLor Api", "signOut()>> TapDB.clearUser()");
            TapDbHelper.clearUser();
        }
        if (DataHelper.isToutiaoConfigured()) {
            PnLog.debug("AlraLor Api", "has toudiao,AppLog账户登出");
            try {
                // Throwable is caught so that a missing AppLog library cannot stop the sign-out.
                AppLog.setUserUniqueID(null);
            } catch (Throwable th) {
                th.printStackTrace();
            }

        }
        // When no loginType is stored, no provider logout runs, but the broadcast and the web
        // logout below still happen.
        String loginType = LocalStore.get("loginType", "");
        if (!TextUtils.isEmpty(loginType)) {
            if (TextUtils.equals(loginType, "google")) {
                GoogleHelper.signOut(activity);
            } else if (TextUtils.equals(loginType, "huawei")) {
                // 这里华为的判断似乎不必要，因为当初你登录的时候已经判断了鸿蒙系统才会使用华为帐号登录。
                if (HuaweiHelper.shouldUseHuawei()) {
                    HuaweiLoginHelper.getInstance(activity).signOut();
                }
            } else if (TextUtils.equals(loginType, "facebook")) {
                FacebookHelper.getInstance().logout();
            } else if (!TextUtils.equals(loginType, "wechat")) {
                // Reached for every type except google, huawei, facebook and wechat, so wechat
                // gets no provider logout, though its stored loginType is still removed below.
                if (TextUtils.equals(loginType, "taptap")) {
                    TapHelper.logout();
                } else if (TextUtils.equals(loginType, "qq")) {
                    if (TencentHelper.isConfigured()) {
                        TencentHelper.logout(activity);
                    }
                } else if (TextUtils.equals(loginType, "ntauth") && NtAuthHelper.getInstance(activity) != null) {
                    NtAuthHelper.getInstance(activity).logout();
                }
            }
            LocalStore.remove("loginType");
        }
        Intent intent = new Intent("AlraLorPassportNotification");
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
        this.logoutWebPages();
        MessageUtil.showWebToast("BYE");
    }

    /**
     * requestPermission2 passes only the still-pending names, in the "permissionsName"
     * string-array extra.
     */
    public void startPermissionActivity(Activity activity, boolean isRequest, String isNecessary, String[] permissionsName) {
        Intent intent = new Intent(activity, PnMainActivity.class);
        String type = "permisssion";
        intent.putExtra("type", type);
        intent.putExtra("permissionsName", permissionsName);
        intent.putExtra("isNecessary", isRequest);
        intent.putExtra("extra", isNecessary);
        activity.startActivity(intent);
    }

    /**
     * reviewType itself becomes the intent "type", so the screen shown depends on the caller's
     * value; the other fields travel in the review bundle.
     */
    public void startAppReview(Activity activity, String reviewType, String genre, String intro, String confirm, Map rate) {
        PnLog.debug("AlraLor Api", String.format(Locale.CHINA, "appReview(activity,%s, %s, %s, %s, %s)", reviewType, genre, intro, confirm, rate));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", reviewType);
        intent.putExtra("bundle", BundleFactory.createReviewBundle(genre, intro, confirm, rate));
        activity.startActivity(intent);
    }

    /**
     * The token arrives asynchronously, after init2 returns. On success it is saved as
     * "firebaseToken", on failure it is only logged, and any Throwable raised while starting the
     * request, such as NoClassDefFoundError when the messaging library is not packaged, is caught.
     */
    public void fetchFirebaseToken() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (!task.isSuccessful()) {
                                PnLog.debug("AlraLor Api", "Firebase获取token失败: " + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = (String) task.getResult();

                            PnLog.debug("AlraLor Api", "Firebase获取token: " + token);

                            LocalStore.put("firebaseToken", token);
                        }
                    });
        } catch (Throwable th) {
            PnLog.warn("AlraLor Api", "Firebase获取token发生错误：");
            th.printStackTrace();
        }

    }

    /**
     * Calls areAllPermissionsGranted first, which prunes newly granted entries, so the array holds
     * only names that are still ungranted; null means nothing is pending.
     */
    public String[] getUnauthorizedPermissions() {
        if (this.areAllPermissionsGranted()) {
            return null;
        }
        String[] mPendingPermissionsArray = new String[this.pendingPermissions.size()];
        this.pendingPermissions.toArray(mPendingPermissionsArray);
        return mPendingPermissionsArray;
    }

    /**
     * Works in whole seconds: with lastCallTime at 100, a call during second 100 returns early and
     * leaves the value unchanged, while a call at second 101 records 101.
     */
    public void throttleTextRequest() {
        long curTime = System.currentTimeMillis() / 1000;
        if (curTime - lastCallTime < 1) {
            PnLog.debug("AlraLor Api", "getMultilingualText() time < 1s");
            return;
        }
        lastCallTime = curTime;
    }

    /**
     * The config values "appid" and "channel" win over the arguments, while appKey and langid are
     * used as passed. The channel then gets "_" plus AppUtils.getChannelSuffix(), so "gp" becomes
     * "gp_" followed by the suffix; an empty channel is stored unchanged with a warning. After
     * saving the parameters it loads init.html and starts each optional SDK behind its own
     * configuration check.
     */
    public void init2(final Activity activity, final String appid, final String appKey, final String channel, final String langid) {

        String _appid = PnConfig.getConfig("appid");
        String _channel = PnConfig.getConfig("channel");
        String appidResult = appid;
        String channelResult = channel;
        // 如果配置文件中包含appid配置项，则使用自动配置的
        if (!TextUtils.isEmpty(_appid)) {
            PnLog.debug("AlraLor Api", "优先使用配置的Appid：" + _appid);
            appidResult = _appid;

        }
        if (!TextUtils.isEmpty(_channel)) {
            PnLog.debug("AlraLor Api", "优先使用配置的Channel: " + _channel);
            channelResult = _channel;
        }

        if (!TextUtils.isEmpty(channelResult)) {
            channelResult = channelResult + "_" + AppUtils.getChannelSuffix();
        } else {
            // 打印警告记录
            PnLog.warn("AlraLor Api", "渠道标识(channel)未传入SDK! ");
        }

        // Analytics receives the suffixed channel, so this call must stay after the suffix step.
        DataHelper.initAnalytics(channelResult);

        // 将必要参数存储起来
        this.saveInitParams(appidResult, appKey,channelResult, langid);
        ExitHelper.init();

        // The WebView is built on the activity; init.html loads into it either at once or after
        // the device id callback.
        webView = new PnWebView(activity);
        // 执行init.html
        String tapdbDeviceId = LocalStore.get("tapdbDeviceId", "");
        // A stored tapdb device id lets init.html load immediately; otherwise the load waits for
        // AppUtils.getDeviceId to answer.
        if (!TextUtils.isEmpty(tapdbDeviceId)) {
            PnLog.debug("AlraLor Api", "执行初始化init.html,tapdbDeviceId: " + tapdbDeviceId);
            webView.addJavascriptInterface(new JsBridge(webView, null), "AlraLorNative");
            webView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/init.html");
        } else {
            AppUtils.getDeviceId(activity, new ResultCallback() {
                @Override
                public void onResult(String id) {
                    PnLog.debug("AlraLor Api", "init()>> onDeviceId() id:" + id);
                    // An empty id is only logged; init.html still loads.
                    if (TextUtils.isEmpty(id)) {
                        PnLog.error("AlraLor Api", "没有获得到deviceId");
                    }

                    // The load is handed to BackgroundTasks instead of running inside the
                    // callback; both paths expose the same "AlraLorNative" bridge before loading.
                    BackgroundTasks.post(new Runnable() {
                        @Override
                        public void run() {

                            PnLog.debug("AlraLor Api", "执行初始化init.html");
                            webView.addJavascriptInterface(new JsBridge(webView, null), "AlraLorNative");
                            webView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/init.html");
                        }
                    });
                }
            });
        }

        // 尝试获取Firebase推送的token
        this.fetchFirebaseToken();

        // 微信初始化
        this.initWechat();

        // taptap sdk初始化
        TapHelper.init(activity);

        // Qq sdk初始化
        if (TencentHelper.isConfigured()) {
            TencentHelper.init(activity);
        }

        // 初始化AppLovinSdk
        String appLovinKey = PnApplication.application.getString(ResourceUtil.getResourceId("pn_applovin_sdk_key", "string"));
        // The key comes from the "pn_applovin_sdk_key" string resource. An empty value skips
        // AppLovin, and the try catches any Throwable from creating the helper, such as a missing
        // library class.
        if (!TextUtils.isEmpty(appLovinKey)) {
            try {
                PnLog.debug("AlraLor Api", "存在AppLovinSDK配置");
                AppLovinRewardHelper.getInstance(activity);
            } catch (Throwable th) {
                PnLog.error("AlraLor Api", "初始化AppLovinSdk错误:");
                th.printStackTrace();
            }
        } else {
            PnLog.debug("AlraLor Api", "appLovinKey is empty,Do not initialize AppLovinSdk.");
        }
    }

    /**
     * First prunes the stored list: each entry that is now granted is removed through
     * removeDeniedPermission, and if the requested permission is one of them the answer is false
     * at once. Otherwise the answer is whether the list as read at the start contains the
     * permission text. For example, with "A,B," stored and A granted, asking about A removes A and
     * returns false.
     */
    public boolean isPermissionDenied(String permission) {
        String deniedPermissions = LocalStore.get("deniedPermissions", "");
        String[] deniedPermissionsArray = deniedPermissions.split(",");
        if (deniedPermissionsArray != null) {
            for (int i = 0; i < deniedPermissionsArray.length; i++) {
                String eachPermission = deniedPermissionsArray[i];
                if (!TextUtils.isEmpty(eachPermission) && ContextCompat.checkSelfPermission(PnApplication.application, eachPermission) == PackageManager.PERMISSION_GRANTED) {
                    PnLog.debug("AlraLor Api", "在未授权列表中，包含已授权的权限，移除。");
                    this.removeDeniedPermission(eachPermission);
                    if (TextUtils.equals(permission, eachPermission)) {
                        return false;
                    }
                }
            }
        }
        return deniedPermissions.contains(permission);
    }  //判断权限是否被拒绝

    /**
     * Checks each pending name against the system, removes the granted ones and also clears them
     * from the denied and prohibited lists. An empty list answers true and a null one answers
     * false.
     */
    public boolean areAllPermissionsGranted() {
        if (this.pendingPermissions == null) {
            PnLog.debug("AlraLor Api", "没有要请求的权限， return false");
            return false;
        }
        int pendingCount = pendingPermissions.size();
        PnLog.debug("AlraLor Api", "需要判断是否授权的权限数量: " + pendingCount);
        if (pendingCount > 0) {
            for (int i = 0; i < this.pendingPermissions.size(); ++i) {
                if (ContextCompat.checkSelfPermission(PnApplication.application, (String) this.pendingPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    PnLog.debug("AlraLor Api", (String) this.pendingPermissions.get(i) + "已授权");
                    this.removeDeniedPermission((String) this.pendingPermissions.get(i));
                    this.removeProhibitedPermission((String) this.pendingPermissions.get(i));
                    this.pendingPermissions.remove(this.pendingPermissions.get(i));
                    // Stepping back after a removal re-checks the entry that slid into this index:
                    // with [A,B] and A granted, A is removed, i returns to 0 and B is checked
                    // next.
                    --i;
                }
            }
        }

        PnLog.debug("AlraLor Api", "未授权的权限数量: " + this.pendingPermissions.size());
        return this.pendingPermissions.size() == 0;
    }

    /**
     * jsonString serves both as the intent "type" and as the first argument of the page bundle.
     */
    public void openPage(Activity activity, String jsonString, String screenOrientation, String url, String title, Map params) {
        PnLog.debug("AlraLor Api", String.format(java.util.Locale.CHINA, "navigate(activity,%s, %s, %s, %s, %s)", jsonString, screenOrientation, url, title, params));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", jsonString);
        Bundle bundle = BundleFactory.createPageBundle(jsonString, screenOrientation, url, title, params);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }  //打开页面

    /**
     * The "URL" group opens the map's "url" entry through ExitHelper.openUrl and launches no SDK
     * screen; a null map, a missing key or an empty url only logs. Any other group opens
     * PnMainActivity with ProxyType as the type.
     */
    public void openPageByType(Activity activity, String ProxyType, String ProxyGroup, Map callback) {
        PnLog.debug("AlraLor Api", String.format(java.util.Locale.CHINA, "navigate(activity,%s, %s, %s)", ProxyType, ProxyGroup, callback));
        if (TextUtils.equals(ProxyGroup, "URL")) {
            // URL类型，打开附加参数中的url
            if (callback != null && callback.containsKey("url")) {
                String url = (String) callback.get("url");
                if (TextUtils.isEmpty(url)) {
                    PnLog.error("AlraLor Api", "navigate>> 传入URL类型，但是附加参数url为空，return!");
                    return;
                }
                PnLog.debug("AlraLor Api", "navigate>> 传入URL类型,附加参数url: " + url);
                ExitHelper.openUrl(activity, url);
            } else {
                PnLog.error("AlraLor Api", "navigate>> 传入URL类型，但是附加参数缺少url配置，return!");
                return;
            }
        } else {
            Bundle mBundle = BundleFactory.createNavigateBundle(ProxyType, ProxyGroup, callback);
            Intent intent = new Intent(activity, PnMainActivity.class);
            intent.putExtra("type", ProxyType);
            intent.putExtra("bundle", mBundle);
            activity.startActivity(intent);
        }
    }  //组装bundle启动activity

    /**
     * Every result goes to permissionCallback first, granted or not. Only a grant for a pending
     * name changes state: the name leaves the list and both stored lists, and when nothing is left
     * pending the "requestPermissions" broadcast with responseCode 0 reaches the receiver that
     * requestPermission2 registered.
     */
    public void onPermissionResult(String permission, int result) {
        PnLog.debug("AlraLor Api", "请求权限结果，permission：" + permission + ",结果：" + result);
        if (permissionCallback != null) {
            permissionCallback.onResult(result);
        }
        if (this.pendingPermissions.contains(permission) && result == PackageManager.PERMISSION_GRANTED) {
            this.pendingPermissions.remove(permission);
            this.removeDeniedPermission(permission);
            this.removeProhibitedPermission(permission);
            // The check re-reads the remaining names, so with pending [A,B] both granted, the
            // result for A removes A, the re-check removes B and the broadcast goes out; the later
            // result for B changes nothing.
            if (this.areAllPermissionsGranted()) {
                Intent intent = new Intent("requestPermissions");
                intent.putExtra("responseCode", 0);
                intent.setPackage(PnApplication.application.getPackageName());
                PnApplication.application.sendBroadcast(intent);
            }
        }
    }

    /**
     * A logged-out caller gets a toast and the failure broadcast, so the game's payment receiver
     * hears an end even though no screen opens. Otherwise PnMainActivity runs the payment with the
     * bundle from createPaymentBundle.
     */
    public void startPayment(Activity activity, String cpid, String productid, String nonce, Map forms) {
        PnLog.debug("AlraLor Api", String.format(java.util.Locale.CHINA, "payment(activity,%s, %s, %s, %s)", cpid, productid, nonce, forms));
        if (!isLoggedIn()) {
            PnLog.debug("AlraLor Api", "充值需要登录账号");
            MessageUtil.showWebToast("ERROR_NOT_LOGIN");
            this.sendPaymentFailedBroadcast();
            return;
        }

        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        Bundle bundle = BundleFactory.createPaymentBundle(cpid, productid, nonce, forms);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }  //打开sku

    /**
     * Maps the scope to an action: "PERMIT" asks the system for the one permission, "SETTING"
     * opens the settings page, "QUERY" reports checkSelfPermission at once, and any other text
     * does nothing. ProxyScope must not be null, because a switch on a null String throws
     * NullPointerException. For PERMIT the answer arrives later, through onPermissionResult and
     * the stored callback.
     */
    public void handlePermissionAction(Activity activity, String ProxyScope, String aspect, PermissionCallback callback) { //处理权限行为
        PnLog.debug("AlraLor Api", String.format(java.util.Locale.CHINA, "permission(activity , %s , %s)", ProxyScope, aspect));
        permissionCallback = callback;

        int action = 2;
        switch (ProxyScope) {
            case "PERMIT":
                action = 0;
                break;
            case "SETTING":
                action = 1;
                break;
            case "QUERY":
                break;
            default:
                action = -1;
                break;
        }

        switch (action) {
            case 0:
                PnLog.debug("AlraLor Api", "请求权限");
                ActivityCompat.requestPermissions(activity, new String[]{aspect}, 50001);
                break;
            case 1:
                PnLog.debug("AlraLor Api", "跳转设置页面");
                PermissionSettingPage permissionHelper = new PermissionSettingPage(new ActivityHost(activity));
                permissionHelper.start(5);
                break;
            case 2:
                PnLog.debug("AlraLor Api", "查询权限状态");
                // Below Android 6.0 the QUERY branch calls nothing back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int status = ContextCompat.checkSelfPermission(activity, aspect);
                    callback.onResult(status);
                }
                break;
            default:
        }

    }

    /**
     * Removes the whole entry but leaves its comma, e.g. "A,B," minus A gives ",B,"; readers split
     * on commas and skip empty entries. The list is written back even when unchanged.
     */
    public void removeDeniedPermission(String permission) {
        String deniedPermissions = LocalStore.get("deniedPermissions", "");
        PnLog.debug("AlraLor Api", "记录的未授权列表：" + deniedPermissions);
        if (deniedPermissions.contains(permission)) {
            // Pattern.quote makes the dots in names such as android.permission.CAMERA match
            // literally, and the lookahead checks the following comma without consuming it.
            deniedPermissions = deniedPermissions.replaceAll("(^|,)" + Pattern.quote(permission) + "(?=,)", "$1");
            PnLog.debug("AlraLor Api", permission + "已经授权，更新记录的未授权列表。更新后列表：" + deniedPermissions);
        }

        LocalStore.put("deniedPermissions", deniedPermissions);
    }

    /**
     * Applies the same edit as removeDeniedPermission to the "prohibitPermissions" key. Only whole
     * entries match: removing "X" from "XY," finds nothing, because "X" is followed by "Y" rather
     * than a comma.
     */
    public void removeProhibitedPermission(String permission) {
        String prohibitedPermissions = LocalStore.get("prohibitPermissions", "");
        PnLog.debug("AlraLor Api", "记录的禁止权限列表：" + prohibitedPermissions);
        if (prohibitedPermissions.contains(permission)) {
            prohibitedPermissions = prohibitedPermissions.replaceAll("(^|,)" + Pattern.quote(permission) + "(?=,)", "$1");
            PnLog.debug("AlraLor Api", permission + "已经授权，更新记录的禁止权限列表。更新后列表：" + prohibitedPermissions);
        }

        LocalStore.put("prohibitPermissions", prohibitedPermissions);
    }

    /**
     * Posted through BackgroundTasks: two separate PnWebViews on the application context load
     * logout.html and then init.html, each with its own "AlraLorNative" bridge. The empty
     * onPageInit overrides replace what PnWebView would otherwise run when a page initializes.
     */
    private void logoutWebPages() {
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                PnLog.debug("AlraLor Api", "jsLogout()");
                PnWebView logoutPage = new PnWebView(PnApplication.application) {
                    @Override
                    public void onPageInit() {
                    }
                };
                logoutPage.addJavascriptInterface(new JsBridge(logoutPage, null), "AlraLorNative");
                logoutPage.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/logout.html");
                PnWebView initPage = new PnWebView(PnApplication.application) {
                    @Override
                    public void onPageInit() {
                    }
                };
                initPage.addJavascriptInterface(new JsBridge(initPage, null), "AlraLorNative");
                initPage.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/init.html");
            }
        });
    }  //退出登录

    /**
     * Receives the raw int result: checkSelfPermission's status for QUERY, or the value passed to
     * onPermissionResult.
     */
    public interface PermissionCallback {
        void onResult(int result);
    }


}
