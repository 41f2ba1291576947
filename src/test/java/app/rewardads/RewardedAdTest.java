/*
 * Tests the rewarded-ad helper and the store-review page against the test doubles for the ad
 * network, TapDB and the page host. loadedHelper puts the helper into the loaded state by hand.
 * Each test then fills the fake ad unit or leaves it empty, and advances the main looper.
 * statusesWhileRunning turns the broadcasts that follow into short strings that the assertions
 * compare.
 */
package app.rewardads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PageHostTest;
import com.pn.sdk.activitys.PnMainActivity;
import com.tapdb.sdk.TapDB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alralor.util.MessageUtil;
import alralor.util.MessageUtilTest;
import fragments.BaseFragment;
import pn.sdk.PnApi;
import tapdb.TapDbHelper;
import testing.SdkTestCase;

public class RewardedAdTest extends SdkTestCase {
    /**
     * Built and set up once per test instance, this plain activity stands in for the game that
     * calls the SDK.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** The ad unit as the SDK loads it once AppLovin has started (which needs the game's SDK key). */
    private AppLovinRewardHelper loadedHelper() throws Exception {
        config("applovin_unit_id", "unit-1");
        // Resetting the fake ad network and nulling the helper's static rewardedAd makes
        // getInstance build a fresh ad for unit-1 instead of reusing one from an earlier test.
        MaxRewardedAd.reset();
        setStatic(AppLovinRewardHelper.class, "rewardedAd", null);
        AppLovinRewardHelper helper = AppLovinRewardHelper.getInstance(game);
        // loadRewardedAd is private, so it is called by reflection; with no fill for unit-1 this
        // load fails, which the retry test relies on.
        Method load = AppLovinRewardHelper.class.getDeclaredMethod("loadRewardedAd", Activity.class);
        load.setAccessible(true);
        load.invoke(helper, game);
        return helper;
    }

    /**
     * The helper reuses one Intent for its broadcasts, so each status is read right after the
     * ad's callback that sent it.
     */
    private List<String> statusesWhileRunning() {
        List<String> seen = new ArrayList<>();
        // Runs the main looper one task at a time and compares the broadcast count before and
        // after each, so a status is recorded only by the task that sent it; a reward is recorded
        // as status, label and amount, e.g. "reward coins 5".
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            int sent = broadcasts("AlraLorAdRewardsNotification").size();
            shadowOf(Looper.getMainLooper()).runOneTask();
            List<Intent> now = broadcasts("AlraLorAdRewardsNotification");
            if (now.size() > sent) {
                Intent intent = now.get(now.size() - 1);
                seen.add(intent.getStringExtra("status") + (intent.hasExtra("label") ? " " + intent.getStringExtra("label") + " " + intent.getIntExtra("amount", 0) : ""));
            }
        }
        return seen;
    }

    @Test
    public void anAdNotReadyCancelsAShownAdRewardsAndTheRewardIsCharged() throws Exception {
        // With no ad loaded, showing answers at once with a cancel broadcast.
        AppLovinRewardHelper.getInstance(game).showAd();
        assertEquals("cancel", broadcasts("AlraLorAdRewardsNotification").get(0).getStringExtra("status"));

        // TapDB is configured and initialised before the ad runs, so the reward that follows is
        // charged through it.
        config("tapdb", "tap-db");
        TapDbHelper.init("gp");
        AppLovinRewardHelper helper = loadedHelper();
        MaxRewardedAd.fill("unit-1", "coins", 5);
        idle();
        helper.showAd();
        assertEquals(List.of("start", "complete", "reward coins 5"), statusesWhileRunning());
        String charge = TapDB.getCharges().get(TapDB.getCharges().size() - 1);
        assertTrue(charge.endsWith(" iap_applovin_reward 2 USD applovin"));
        // The first space is at index 23, so the charge's first field is 23 characters long, ahead
        // of the fields the previous line checks.
        assertEquals(23, charge.indexOf(' '));
    }

    @Test
    public void aFailedLoadRetriesWithAGrowingDelay() throws Exception {
        loadedHelper();
        MaxRewardedAd ad = MaxRewardedAd.getInstance("unit-1", game);
        idle();
        // The first load failed, and after 2 seconds the fake unit is still empty, so that reload
        // fails as well; the fill comes only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MaxRewardedAd.fill("unit-1", "coins", 5);
        // The next reload waits 4 seconds: at 3999 ms the ad is still not ready, and one more
        // millisecond makes the reload run and find the fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertFalse(ad.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ad.isReady());
    }

    @Test
    public void theStoreReviewPageStartsTheReviewWhichEndsInTheAlert() throws Exception {
        // Clearing MessageUtil's static webView keeps a web view from an earlier test from
        // carrying over.
        setStatic(MessageUtil.class, "webView", null);
        PnApi.getInstance().startAppReview(game, "storereview", "", "", "", null);
        PnMainActivity host = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        BaseFragment page = (BaseFragment) host.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
        // The bridge call stands in for the page's script asking for the review; idle lets the
        // posted work finish before the alert's page data is read.
        PageHostTest.bridge(page.getWebView()).requestReview();
        idle();
        assertEquals("STOREVIEW_ALERT", MessageUtilTest.toastPageData().getString("msg"));
    }
}
