/*
 * Drives a payment on a build whose game resources come from a separate apk, where the game's
 * Huawei channel flag is "true". The game starts a payment, and the hosted page asks the
 * JavaScript bridge for products. Buying then opens either the purchase page or the sign-in page
 * for result, and the page's answer ends in payment broadcasts. `paymentPage` must run before
 * `buy`, because `buy` reads the host activity that `paymentPage` stores. `startSdk` clears the
 * store's products, purchases and sign-in state before every test.
 */
package huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import alralor.app.PnApplication;
import fragments.BaseFragment;
import pn.sdk.PnApi;
import testing.AppStartRunner;
import testing.SdkTestCase;
import util.TempCache;
import web.JsBridge;

@RunWith(HuaweiPaymentTest.HuaweiRunner.class)
public class HuaweiPaymentTest extends SdkTestCase {
    /**
     * Purchase data given back both as the purchase page's result and as the owned purchase; its
     * order id `HW.1` is the last field of the entry that `payments()` reports.
     */
    private static final String PAID = "{\"productId\":\"gem\",\"orderId\":\"HW.1\",\"purchaseToken\":\"t-1\",\"kind\":0}";
    /**
     * Built but never set up: it only serves as the activity that starts the payment and records
     * the intent it launches.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).get();
    /**
     * Set by `paymentPage` and used afterwards as the activity that receives purchase and sign-in
     * results.
     */
    private PnMainActivity host;

    /** A Huawei channel build: the game's pn_huawei_channnel is "true" (src/test/res-huawei). */
    public static class HuaweiRunner extends AppStartRunner {
        /**
         * The apk path makes the runner use these resources instead of the build system's.
         */
        public HuaweiRunner(Class<?> testClass) throws InitializationError {
            super(testClass, "target/huawei-resources.ap_");
        }
    }

    @Override
    public void startSdk() throws Exception {
        super.startSdk();
        // The store is reached through static calls, and the runner's per-test reset does not
        // touch it, so it is cleared here.
        Iap.Store.reset();
        // Runs after the base start, so every test in this class begins with `privateSigned` set.
        TempCache.put("privateSigned", "true");
    }

    /** The game starts a payment; the payment page lists its product. */
    private JsBridge paymentPage() throws Exception {
        Iap.Store.addProduct(new ProductInfo("gem", 0, "Gem", "¥6"));
        PnApi.getInstance().startPayment(game, "cp-1", "gem", "n-1", null);
        // Launches the host with the exact intent the payment started, as a real launch would.
        host = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        BaseFragment page = (BaseFragment) host.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
        // Takes the bridge under the name it is registered on the WebView, which is how the page's
        // JavaScript calls it.
        JsBridge bridge = (JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("AlraLorNative");
        bridge.queryProducts("[\"gem\"]");
        idle();
        String answer = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        // The answer is a JavaScript call of the form `AlraLor.onProducts([...])`; cutting off the
        // call prefix and the final parenthesis leaves the JSON array.
        JSONObject product = new JSONArray(answer.substring("AlraLor.onProducts(".length(), answer.length() - 1)).getJSONObject(0);
        // Joining the fields lets one assertion cover them all; the product added with type 0
        // comes back as "inapp".
        assertEquals("gem|inapp|Gem|¥6", product.getString("productId") + "|" + product.getString("type") + "|" + product.getString("title") + "|" + product.getString("price"));
        return bridge;
    }

    /** The player presses Buy: the page that opens, with its request code. */
    private ShadowActivity.IntentForResult buy(JsBridge bridge) {
        bridge.purchase("gem");
        idle();
        // Both the purchase page and the sign-in page are started for result from the host, so
        // this returns whichever one the SDK chose.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void thePlayerPaysAndTheGameHearsThePaymentOfTheConsumedPurchase() throws Exception {
        ShadowActivity.IntentForResult purchasePage = buy(paymentPage());
        assertEquals(Iap.ACTION_PAY, purchasePage.intent.getAction());
        // The purchase page uses request code 6666, which sets it apart from the sign-in page's
        // 7777.
        assertEquals(6666, purchasePage.requestCode);
        // Owned before the result arrives, so the consumption that follows has a purchase to
        // remove, and the store ends up empty.
        Iap.Store.addOwnedPurchase(PAID);
        shadowOf(host).receiveResult(purchasePage.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", PAID));
        idle();
        // One entry: the product, the two identifiers passed to `startPayment`, and the store's
        // order id.
        assertEquals(List.of("gem|n-1|cp-1|HW.1"), payments());
        assertTrue(Iap.Store.getOwnedPurchases().isEmpty());
    }

    @Test
    public void aPlayerNotSignedInOrWhoCancelsEndsInTheFailureBroadcast() throws Exception {
        JsBridge bridge = paymentPage();
        // Signed out only after the product query, so it is the Buy press that meets the missing
        // sign-in.
        Iap.Store.setSignedIn(false);
        ShadowActivity.IntentForResult signInPage = buy(bridge);
        assertEquals(AccountAuthService.ACTION_SIGN_IN, signInPage.intent.getAction());
        assertEquals(7777, signInPage.requestCode);

        Iap.Store.setSignedIn(true);
        ShadowActivity.IntentForResult purchasePage = buy(bridge);
        shadowOf(host).receiveResult(purchasePage.intent, Activity.RESULT_CANCELED, new Intent().putExtra("returnCode", 60000));
        idle();
        // Two entries with every field empty: one from buying while signed out, one from the
        // cancelled purchase.
        assertEquals(List.of("|||", "|||"), payments());
    }

    @Test
    public void anUnconsumedPurchaseIsRequestedAgain() throws Exception {
        Iap.Store.addOwnedPurchase(PAID);
        // The runner sets this flag to false before each test, so it is raised here by hand.
        PnApplication.isForeground = true;
        PnApi.delayedQueryPurchases(game);
        // The purchase query is delayed, so the main looper is advanced three seconds before the
        // broadcast is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        Intent request = broadcasts("AlraLorRequestPaymentNotification").get(0);
        assertEquals("gem", request.getStringExtra("productid"));
        // The request for an already-paid purchase is marked as an exchange.
        assertTrue(request.getBooleanExtra("exchange", false));
    }
}
