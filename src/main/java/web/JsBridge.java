/*
 * Each page web view gets its own JsBridge for that view and its fragment; only
 * @JavascriptInterface methods are callable from the page. Most calls forward to the SDK and
 * answer by evaluating an AlraLor function in the same web view: signIn ends in AlraLor.onSignIn,
 * and queryProducts in AlraLor.onProducts. activity() narrows the host's activity to
 * PnMainActivity, and calls that need one do nothing without it. A PaymentFlow is made on the
 * first billing call and reused for the bridge's life.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import alralor.app.PnApplication;
import alralor.billing.PaymentFlow;
import alralor.billing.ProductsCallback;
import alralor.util.AppUtils;
import alralor.util.LocalStore;
import alralor.util.MessageUtil;
import alralor.util.PnLog;
import app.rewardads.LoginListener;
import app.rewardads.StoreReviewHelper;
import fragments.BaseFragment;
import fragments.BundleFactory;
import pn.sdk.PnApi;
import util.TempCache;

/**
 * What the SDK's pages call as "AlraLorNative" to finish what the Java side started. The host is
 * the page fragment of PnMainActivity, or null for the pages that run without one. Calls from a
 * page arrive off the main thread, so anything that touches views or billing is posted to it.
 */
public class JsBridge {
    private static final String TAG = "AlraLor JsBridge";
    private final PnWebView webView;
    private final BaseFragment host;
    /**
     * Made by payment() from the host's "cpid" and "nonce" arguments, and touched only inside
     * tasks posted to the main thread.
     */
    private PaymentFlow payment;

    public JsBridge(PnWebView webView, BaseFragment host) {
        this.webView = webView;
        this.host = host;
    }

    /** The items of a page's JSON array; none when it is not one. */
    private static List list(String json) {
        // Items keep their JSON types: strings, numbers, or nested JSONObject and JSONArray. For
        // example, '["a","b"]' gives [a, b], while '{}' is logged and gives an empty list, so
        // callers carry on with no items.
        List items = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.get(i));
            }
        } catch (JSONException e) {
            PnLog.error(TAG, "not a JSON array: " + json);
        }
        return items;
    }

    private PnMainActivity activity() {
        // Null when there is no host, the fragment is detached, or its activity is another class.
        Activity activity = host == null ? null : host.getActivity();
        return activity instanceof PnMainActivity ? (PnMainActivity) activity : null;
    }

    /** The page's data; the web view prepares it now that the page asks. */
    @JavascriptInterface
    public String getPageData() {
        // Unlike the other calls this one is not posted, because the page needs the data as its
        // return value; onPageInit and getPageData run on the calling thread.
        webView.onPageInit();
        return webView.getPageData();
    }

    /** The products page's answer, a JSON array of products. */
    @JavascriptInterface
    public void logProductDetails(String productsJson) {
        // Parsing happens on the calling thread; only the hand-off to the web view is posted.
        final List products = list(productsJson);
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                webView.logProductDetails(products);
            }
        });
    }

    /** The page handled AlraLor.proceeBackNavigation() and hands back to the native back. */
    @JavascriptInterface
    public void nativeBack() {
        PnMainActivity activity = activity();
        if (activity != null) {
            activity.nativeBack();
        }
    }

    /** With the flag set, closing the page host closes the app. */
    @JavascriptInterface
    public void setExitFlag(boolean exit) {
        PnMainActivity activity = activity();
        if (activity != null) {
            // Without a PnMainActivity host the flag is dropped.
            activity.setEnabled(exit);
        }
    }

    /**
     * The anti-addiction page's state. A "restricted" report of the timer's page (no host) shows
     * the page in PnMainActivity with no close button: leaving it ends the game.
     */
    @JavascriptInterface
    public void setAntiAddictionState(String state) {
        // The state is stored through AppUtils for every caller, hosted or not, before deciding
        // whether to open the page.
        AppUtils.setAntiAddictionState(state);
        // With a host the page is already inside PnMainActivity, so nothing more is opened; a null
        // state never equals "restricted".
        if (host == null && TextUtils.equals(state, "restricted")) {
            Intent intent = new Intent(PnApplication.application, PnMainActivity.class);
            // NEW_TASK is needed because the application context, not an activity, starts it.
            // SINGLE_TOP lets an instance already on top take the intent instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("type", "openService");
            intent.putExtra("bundle", BundleFactory.createAntiAddictionBundle(state));
            PnApplication.application.startActivity(intent);
        }
    }

    /** The toast page shows its text to the player. */
    @JavascriptInterface
    public void showToast(final String text) {
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                MessageUtil.showToast(text);
            }
        });
    }

    /** The store review page's button starts the in-app review. */
    @JavascriptInterface
    public void requestReview() {
        // Checked before posting, so a call without a PnMainActivity host never reaches the review
        // flow.
        final PnMainActivity activity = activity();
        if (activity == null) {
            return;
        }
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                StoreReviewHelper.requestReview(activity);
            }
        });
    }

    /** The player is signed in: the token and provider are kept and the game is told. */
    @JavascriptInterface
    public void finishLogin(String jwt, String loginType) {
        // The token, the login type and the session flag are all stored before the broadcast goes
        // out. A null login type is stored as an empty string.
        LocalStore.put("jwt", jwt);
        LocalStore.put("loginType", loginType == null ? "" : loginType);
        TempCache.put("privateSigned", "true");
        Intent intent = new Intent("AlraLorPassportNotification");
        intent.setPackage(PnApplication.application.getPackageName());
        PnApplication.application.sendBroadcast(intent);
    }

    /**
     * The login page signs in with a provider (a login type of PnApi.signIn2). The provider's
     * answer comes back to PnMainActivity and goes to the page as AlraLor.onSignIn(answer).
     */
    @JavascriptInterface
    public void signIn(final String loginType, final String bindAccount) {
        // Taken once before posting, so the task uses the activity that was current when the page
        // called.
        final PnMainActivity activity = activity();
        if (activity == null) {
            return;
        }
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                PnApi.getInstance().signIn2(activity, loginType, bindAccount, new LoginListener() {
                    @Override
                    public void onLoginResult(boolean loginResult, String openID, String token, String email, String errMsg) {
                        // JSONObject.put with a null value removes the key, so a null openId,
                        // token, email or error is left out of the answer.
                        JSONObject answer = new JSONObject();
                        try {
                            answer.put("loginType", loginType).put("result", loginResult).put("openId", openID)
                                    .put("token", token).put("email", email).put("error", errMsg);
                        } catch (JSONException e) {
                            PnLog.error(TAG, "sign-in answer: " + e);
                        }
                        // The answer is inlined as a JavaScript object literal, e.g.
                        // AlraLor.onSignIn({"loginType":"x","result":false,"error":"..."}).
                        webView.evaluateJavascript("AlraLor.onSignIn(" + answer + ")", null);
                    }
                });
            }
        });
    }

    private PaymentFlow payment() {
        // Built once and reused, so product queries and purchases share one flow, cpid and nonce.
        // Missing arguments give a null cpid and nonce. The host must be attached on the first
        // call, since requireActivity throws otherwise.
        if (payment == null) {
            Bundle args = host.getArguments() == null ? new Bundle() : host.getArguments();
            payment = new PaymentFlow(host.requireActivity(), args.getString("cpid"), args.getString("nonce"));
        }
        return payment;
    }

    /** Queries the products (a JSON array of ids) and answers with AlraLor.onProducts(list). */
    @JavascriptInterface
    public void queryProducts(String productIdsJson) {
        // The ids are parsed before posting; a malformed array queries an empty list.
        final List ids = list(productIdsJson);
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                payment().queryProducts(ids, new ProductsCallback() {
                    @Override
                    public void onResult(List products) {
                        // A null result reaches the page as AlraLor.onProducts(null), distinct
                        // from an empty [] when no products came back.
                        String list = products == null ? "null" : new JSONArray(products).toString();
                        webView.evaluateJavascript("AlraLor.onProducts(" + list + ")", null);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void purchase(final String productId) {
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                // It uses the same lazily made PaymentFlow, so a purchase works even when no
                // products were queried first.
                payment().purchase(productId);
            }
        });
    }
}
