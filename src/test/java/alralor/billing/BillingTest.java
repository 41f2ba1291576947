/*
 * Robolectric tests of Play billing, run against the PlayStore fake. They cover a payment that
 * needs sign-in, the payment page's query, buy and consume path through its AlraLorNative bridge,
 * and product lookup with a fallback to the products page. They also cover purchase updates and
 * error toasts, connection failures, and the delayed re-query of unfinished purchases.
 * BillingManager keeps static state, and MessageUtil keeps a static toast WebView, so startSdk
 * clears both before every test. Tests null the WebView again whenever they need to read only a
 * toast shown afterwards.
 */
package alralor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alralor.app.PnApplication;
import alralor.util.MessageUtil;
import fragments.BaseFragment;
import pn.sdk.PnApi;
import testing.PlayStore;
import testing.SdkTestCase;
import testing.ShadowPnWebView;
import util.TempCache;
import web.JsBridge;

/**
 * The shadow is registered so tests can find a WebView by the page it loaded (lastWithPage) and
 * fetch its JavaScript interface.
 */
@Config(shadows = ShadowPnWebView.class)
public class BillingTest extends SdkTestCase {
    private final Activity game = Robolectric.buildActivity(Activity.class).get();
    /**
     * Collects, in arrival order, each purchase, each error code and each "token:code" consume
     * result, so one assertion can check the whole sequence.
     */
    private final List<Object> heard = new ArrayList<>();
    private final PurchaseCallback callback = new PurchaseCallback() {
        public void onPurchased(Purchase purchase) {
            heard.add(purchase);
        }

        public void onBillingError(int code) {
            heard.add(code);
        }

        public void onConnectionChanged(boolean connected) {
        }

        public void onConsumeFinished(String purchaseToken, int code) {
            heard.add(purchaseToken + ":" + code);
        }

        public void onPurchaseFlowStarted() {
        }
    };

    @Override
    public void startSdk() throws Exception {
        super.startSdk();
        // These BillingManager fields are static and would otherwise carry over from an earlier
        // test.
        BillingManager.pendingOrderId = "";
        BillingManager.pendingSkus.clear();
        BillingManager.purchaseInProgress = false;
        // With no toast WebView, toast() returns null until something is shown, which lets a test
        // prove that no toast appeared.
        setStatic(MessageUtil.class, "webView", null);
    }

    private static JSONObject toast() throws Exception {
        Field field = MessageUtil.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(null);
        // Reads the current toast's page data as JSON through its bridge, or null when no toast
        // WebView exists.
        return webView == null ? null : new JSONObject(((JsBridge) shadowOf(webView).getJavascriptInterface("AlraLorNative")).getPageData());
    }

    private static Purchase purchase(String id, String order) throws Exception {
        // The token is derived from the order id, so order "GPA.1" gets token "t-GPA.1".
        return PlayStore.purchase(id, order, "t-" + order);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    @Test
    public void aPaymentNeedsALoginThenItsPageQueriesBuysConsumesAndRecovers() throws Exception {
        PnApi.getInstance().startPayment(game, "cp-1", "gem", "n-1", Map.of("server", "s1"));
        idle();
        // Without privateSigned the payment reports four empty fields, in the same
        // product|"n-1"|"cp-1"|order layout that later entries fill, e.g. "gem|n-1|cp-1|GPA.1".
        assertEquals(List.of("|||"), payments());
        assertEquals("ERROR_NOT_LOGIN", toast().getString("msg"));

        TempCache.put("privateSigned", "true");
        PlayStore.addProduct("gem", "inapp", "gem", "$1");
        PlayStore.setNextPurchase(purchase("gem", "GPA.1"));
        PnApi.getInstance().startPayment(game, "cp-1", "gem", "n-1", Map.of("server", "s1"));
        // startPayment launches PnMainActivity, so the test builds it from the intent the game
        // activity started.
        PnMainActivity host = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        BaseFragment page = (BaseFragment) host.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
        JsBridge bridge = (JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("AlraLorNative");
        JSONObject data = new JSONObject(bridge.getPageData());
        assertEquals("file:///android_asset/alralor/ui/assets/html/pages/payment.html", data.getString("url"));
        // The extra map passed to startPayment reaches the page under "forms".
        assertEquals("s1", data.getJSONObject("forms").getString("server"));

        bridge.queryProducts("[\"gem\"]");
        idle();
        // The product answer reaches the page as a JavaScript call to AlraLor.onProducts with the
        // product JSON.
        assertTrue(shadowOf(page.getWebView()).getLastEvaluatedJavascript().startsWith("AlraLor.onProducts([{\"productId\":\"gem\""));
        bridge.purchase("gem");
        idle();
        assertEquals("gem|n-1|cp-1|GPA.1", payments().get(1));
        // After a successful buy the purchase has been consumed, so the store owns nothing, and
        // the pending order id has been cleared again.
        assertTrue(PlayStore.getOwnedPurchases().isEmpty());
        assertEquals("", BillingManager.pendingOrderId);

        // an unconsumed purchase of the product is recovered instead of bought again
        PlayStore.addOwnedPurchase(purchase("gem", "GPA.2"));
        bridge.purchase("gem");
        idle();
        assertEquals("gem|n-1|cp-1|GPA.2", payments().get(2));
        // The recovered purchase's order id stays recorded in pendingSkus.
        assertEquals(List.of("GPA.2"), BillingManager.pendingSkus);

        // the user cancels the next flow
        setStatic(MessageUtil.class, "webView", null);
        bridge.purchase("gem");
        idle();
        assertEquals("|||", payments().get(3));
        // The cancelled flow records an all-empty payment and a fresh toast whose param is "15".
        assertEquals("15", toast().getString("param"));
    }

    @Test
    public void productsComeInAppFirstThenSubscriptionsOrFromTheProductsPage() throws Exception {
        BillingManager manager = new BillingManager(game, callback);
        final List<List> answers = new ArrayList<>();
        ProductsCallback answer = answers::add;
        // An empty id list is answered at once with null, before any idle.
        manager.queryProducts(new ArrayList(), answer);
        assertNull(answers.get(0));

        PlayStore.addProduct("vip", "subs", "vip", "$1");
        PlayStore.addProduct("gem", "inapp", "gem", "$1");
        manager.queryProducts(List.of("vip", "gem"), answer);
        idle();
        // In-app products come first, even though "vip" was asked for before "gem".
        assertEquals("gem", ((JSONObject) answers.get(1).get(0)).getString("productId"));
        assertEquals("subs", ((JSONObject) answers.get(1).get(1)).getString("type"));

        // "coin" is unknown to the store, so the manager falls back to loading products.html. That
        // page's bridge gets the ids, and the details it logs become the third answer.
        manager.queryProducts(List.of("coin"), answer);
        idle();
        WebView productsPage = ShadowPnWebView.lastWithPage("products.html");
        JsBridge bridge = (JsBridge) shadowOf(productsPage).getJavascriptInterface("AlraLorNative");
        assertEquals("{\"productIdentifiers\":[\"coin\"]}", bridge.getPageData());
        bridge.logProductDetails("[{\"productId\":\"coin\",\"price\":\"$2\"}]");
        idle();
        assertEquals("$2", ((JSONObject) answers.get(2).get(0)).getString("price"));
    }

    @Test
    public void aPaidUpdateIsKeptAndReportedAndErrorsPromptOnlyDuringAPurchase() throws Exception {
        BillingManager manager = new BillingManager(game, callback);
        Purchase paid = purchase("gem", "GPA.3");
        // An OK update keeps the purchase's order id as pendingOrderId and hands the purchase to
        // onPurchased.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(paid));
        assertEquals("GPA.3", BillingManager.pendingOrderId);
        assertEquals(List.of(paid), heard);

        // An ERROR update (code 6) outside a purchase still reaches onBillingError but shows no
        // toast.
        manager.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        idle();
        assertNull(toast());
        // Pairs each Play response code with the toast key and param it must show. For example, -1
        // (SERVICE_DISCONNECTED) shows ERROR_INFO with "05", and 7 (ITEM_ALREADY_OWNED) shows
        // ERROR_INFO with "15".
        int[] codes = {-1, 6, 5, -3, 4, 7};
        String[] keys = {"ERROR_INFO:05", "ERROR_INFO_RETRY:13", "ERROR_INFO_RETRY:06", "ERROR_INFO_RETRY:07", "ERROR_INFO_RETRY:04", "ERROR_INFO:15"};
        for (int i = 0; i < codes.length; i++) {
            setStatic(MessageUtil.class, "webView", null);
            // Each error toasts only while a purchase is in progress, and handling the error must
            // clear that flag again.
            BillingManager.purchaseInProgress = true;
            manager.onPurchasesUpdated(result(codes[i]), null);
            idle();
            assertEquals(keys[i], toast().getString("key") + ":" + toast().getString("param"));
            assertFalse(BillingManager.purchaseInProgress);
        }
        assertEquals(List.of(paid, 6, -1, 6, 5, -3, 4, 7), heard);
    }

    @Test
    public void connectionFailuresReleaseTheClientOrReportATimeoutOnce() throws Exception {
        PlayStore.addProduct("gem", "inapp", "gem", "$1");
        // This manager first connects and answers a query. A later setup that fails with
        // SERVICE_DISCONNECTED makes it release its client and report -1, and its runnable never
        // runs.
        BillingManager connected = new BillingManager(game, callback);
        connected.queryProducts(List.of("gem"), list -> heard.add("answered"));
        idle();
        PlayStore.setSetupResult(BillingResponseCode.SERVICE_DISCONNECTED);
        connected.startConnection(() -> heard.add("ran"));
        idle();
        assertNull(connected.billingClient);

        BillingManager retrying = new BillingManager(game, callback);
        // With retry on, the SERVICE_TIMEOUT setup is reported as -3 twice. Of the two detail
        // queries made after setup turns OK, only one answer (code 0) is heard, and neither "ran"
        // runnable appears.
        retrying.setNeedsRetry(true);
        PlayStore.setSetupResult(BillingResponseCode.SERVICE_TIMEOUT);
        retrying.startConnection(() -> heard.add("ran"));
        idle();
        PlayStore.setSetupResult(BillingResponseCode.OK);
        retrying.querySkuDetails("inapp", "gem", (result, list) -> heard.add("details " + result.getResponseCode()));
        retrying.querySkuDetails("inapp", "gem", (result, list) -> heard.add("details " + result.getResponseCode()));
        idle();
        assertEquals(List.of("answered", -1, -3, -3, "details 0"), heard);
    }

    /**
     * Checks that delayedQueryPurchases waits 3000 ms: nothing new is broadcast at 2999 ms, the
     * final 1 ms starts the query, and idle drains what it posts.
     */
    private void queryAfterThreeSeconds() {
        int before = broadcasts("AlraLorRequestPaymentNotification").size();
        PnApi.delayedQueryPurchases(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(before, broadcasts("AlraLorRequestPaymentNotification").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
    }

    @Test
    public void unfinishedPurchasesAreRequestedAgainUnlessPendingOrBeingRecovered() throws Exception {
        PlayStore.addOwnedPurchase(purchase("gem", "GPA.4"));
        BillingManager.pendingSkus.add("old");
        // The first run happens before the app is marked foreground; only the final size check
        // shows it requested nothing.
        queryAfterThreeSeconds();
        PnApplication.isForeground = true;
        queryAfterThreeSeconds();
        TempCache.put("privateSigned", "true");
        BillingManager.pendingOrderId = "GPA.4";
        // An owned purchase whose order id equals pendingOrderId clears that id instead of being
        // requested again.
        queryAfterThreeSeconds();
        assertEquals("", BillingManager.pendingOrderId);
        BillingManager.pendingSkus.add("GPA.4");
        // An owned purchase listed in pendingSkus is removed from that list and not requested,
        // while the unrelated "old" entry stays.
        queryAfterThreeSeconds();
        assertEquals(List.of("old"), BillingManager.pendingSkus);
        assertEquals(0, broadcasts("AlraLorRequestPaymentNotification").size());

        // With neither marker left, the unconsumed purchase is broadcast as a payment request for
        // "gem" with exchange set.
        queryAfterThreeSeconds();
        Intent request = broadcasts("AlraLorRequestPaymentNotification").get(0);
        assertEquals("gem", request.getStringExtra("productid"));
        assertTrue(request.getBooleanExtra("exchange", false));

        PlayStore.reset();
        // Once the store owns nothing, the query empties pendingSkus entirely, dropping "old" as
        // well.
        queryAfterThreeSeconds();
        assertTrue(BillingManager.pendingSkus.isEmpty());
    }
}
