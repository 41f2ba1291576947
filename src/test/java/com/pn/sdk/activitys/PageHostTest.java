/*
 * Drives PnMainActivity, the SDK's page host, under Robolectric. A PnApi call on a plain game
 * activity records a started intent, and open builds that intent into a running host. The hosted
 * BaseFragment's web view is then inspected through its shadow and through the JsBridge the page's
 * script would call. The tests cover the page and data each page type gets, back and close, deep
 * links, the foreground timers, and the exit paths. exitOnLeaving turns System.exit into an
 * exception so that the exit status can be read.
 */
package com.pn.sdk.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import alralor.app.PnApplication;
import alralor.billing.BillingManager;
import alralor.util.LocalStore;
import alralor.util.PnLog;
import example.GameActivity;
import exit.ExitHelper;
import fragments.BaseFragment;
import pn.sdk.PnApi;
import testing.SdkTestCase;
import testing.ShadowPnWebView;
import web.JsBridge;

public class PageHostTest extends SdkTestCase {
    /**
     * Only built, not set up: that is enough for its shadow to record the intents the SDK starts
     * from it.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).get();

    private ActivityController<PnMainActivity> open(Intent intent) {
        // setup runs the activity through create, start and resume; the idle afterwards lets the
        // page's posted work finish before the test reads the web view.
        ActivityController<PnMainActivity> controller = Robolectric.buildActivity(PnMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private ActivityController<PnMainActivity> openStarted() {
        // Takes the next intent in the game's queue of started activities, so each PnApi call that
        // opens a page is followed by one openStarted.
        return open(shadowOf(game).getNextStartedActivity());
    }

    private static BaseFragment page(PnMainActivity activity) {
        // The hosted page is the fragment in the pn_main_fragments container; this returns null
        // once the page has been removed.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
    }

    public static JsBridge bridge(PnWebView webView) {
        // Public so other tests can reach the bridge object registered under the name
        // AlraLorNative, the one the page's script calls.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("AlraLorNative");
    }

    /** The page shown loads the asset page and gets the bundle as its data; returns the data. */
    private JSONObject assertPage(String asset) throws Exception {
        BaseFragment page = page(openStarted().get());
        String url = asset.contains(":") ? asset : "file:///android_asset/alralor/ui/assets/html/pages/" + asset + ".html";
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        // The page data is the JSON the bridge hands the page's script, and it must carry the same
        // URL the web view loaded.
        JSONObject data = new JSONObject(bridge(page.getWebView()).getPageData());
        assertEquals(url, data.getString("url"));
        return data;
    }

    @Test
    public void everyPageTypeShowsItsPageWithItsData() throws Exception {
        PnApi api = PnApi.getInstance();
        // Each PnApi call below is followed by assertPage, which opens the intent that call
        // started and checks the page and one value passed into its data.
        api.startLogin(game, "1", "Tom", "30");
        assertEquals("Tom", assertPage("login").getString("defaultPlayerName"));
        api.signIn2(game, "sms", "", null);
        assertEquals("", assertPage("smslogin").getString("extra"));
        api.signIn2(game, "email", "bind", null);
        assertEquals("bind", assertPage("emaillogin").getString("extra"));
        api.openPage(game, "userCenter", "landscape", "", "Me", Map.of("tab", "2"));
        JSONObject center = assertPage("usercenter");
        assertEquals("Me", center.getString("title"));
        assertEquals("2", center.getJSONObject("params").getString("tab"));
        // An openUrl page loads the given address itself rather than a bundled page.
        api.openPage(game, "openUrl", "portrait", "https://example.com/help", "Help", null);
        assertEquals("openUrl", assertPage("https://example.com/help").getString("type"));
        api.openPageByType(game, "bugReport", "PAGE", Map.of("from", "menu"));
        assertEquals("menu", assertPage("bugreport").getJSONObject("callback").getString("from"));
        api.startAppReview(game, "appreview", "rpg", "intro", "ok", Map.of("stars", "5"));
        assertEquals("rpg", assertPage("appreview").getString("genre"));
        // The store review page is opened straight from an intent extra rather than through a
        // PnApi call.
        open(new Intent(app, PnMainActivity.class).putExtra("type", "storereview"));
        assertEquals("file:///android_asset/alralor/ui/assets/html/pages/storereview.html",
                shadowOf(page(open(new Intent(app, PnMainActivity.class).putExtra("type", "storereview")).get()).getWebView()).getLastLoadedUrl());

        // A URL page type opens no page host: it starts a browser view of the "url" parameter, and
        // without that parameter nothing is started.
        api.openPageByType(game, "any", "URL", Map.of("url", "https://example.com/news"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        api.openPageByType(game, "any", "URL", Map.of("title", "no url"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPnWebView.class)
    public void backAsksThePageThenGoesBackOrFinishesAndCloseRemovesThePage() {
        api().startLogin(game, "0", "", "");
        PnMainActivity activity = openStarted().get();
        PnWebView webView = page(activity).getWebView();
        // The shadow reports that the web view did not switch on contents debugging.
        assertFalse(ShadowPnWebView.contentsDebugging);
        // The back button does not leave by itself; it asks the page's script to handle back
        // navigation.
        activity.findViewById(R.id.pn_back_button).performClick();
        assertEquals("AlraLor.proceeBackNavigation()", shadowOf(webView).getLastEvaluatedJavascript());

        // Three history entries give the web view somewhere to go back to.
        for (String url : new String[]{"file:///a", "file:///b", "file:///c"}) {
            shadowOf(webView).pushEntryToHistory(url);
        }
        // When the page hands back navigation to native code, the first call goes back once in the
        // history and keeps the host open; the second call finishes the host.
        bridge(webView).nativeBack();
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        bridge(webView).nativeBack();
        idle();
        assertTrue(activity.isFinishing());

        api().startLogin(game, "0", "", "");
        PnMainActivity closing = openStarted().get();
        // The close button removes the page fragment as well as finishing the host.
        closing.findViewById(R.id.pn_close_button).performClick();
        assertNull(page(closing));
        assertTrue(closing.isFinishing());
    }

    private static PnApi api() {
        return PnApi.getInstance();
    }

    private ActivityController<PnMainActivity> deepLink(String uri) {
        // A VIEW intent with the URI, aimed at PnMainActivity, stands in for Android delivering
        // the deep link.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), app, PnMainActivity.class));
    }

    private Intent nextView() {
        // Skips started activities that are not VIEW intents, such as the game's launcher, and
        // returns null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void deepLinksLaunchTheGamePayOrAuthorizeAfterLogin() throws Exception {
        // Only hosts listed here get the login token added to authorize links.
        config("authorize_hosts", "example.com");
        // A plain alralor link only launches the game's activity.
        assertEquals(GameActivity.class.getName(), shadowOf(deepLink("alralor://open").get()).getNextStartedActivity().getComponent().getClassName());

        // A purchase link finishes the host at once and forwards the product id in a payment
        // request broadcast.
        assertTrue(deepLink("alralor://pay?action=purchaseIntent&productIdentifier=gem").get().isFinishing());
        assertEquals("gem", broadcasts("AlraLorRequestPaymentNotification").get(0).getStringExtra("productid"));

        String authorize = "alralor://auth?action=authorizeIntent&url=https%3A%2F%2Fexample.com%2Fa";
        // While logged out, an authorize link launches the game and parks the link in configMap
        // under authorizeIntent instead of opening it.
        PnMainActivity loggedOut = deepLink(authorize).get();
        assertEquals(GameActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertEquals(authorize, PnApplication.configMap.get("authorizeIntent"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the login finished by a page replays the link with the token, once the SDK is initialised
        ExitHelper.init();
        // A host opened without a type stands in for the page that finishes the login.
        ActivityController<PnMainActivity> host = open(new Intent(app, PnMainActivity.class));
        bridge(page(host.get()).getWebView()).finishLogin("JWT", "google");
        idle();
        assertTrue(PnApi.isLoggedIn());
        assertEquals("google", LocalStore.get("loginType", ""));
        // The token is appended to the parked link's URL as "&jwt=" after a "?", and the parked
        // link is then removed from configMap.
        assertEquals("https://example.com/a?&jwt=JWT", nextView().getDataString());
        assertNull(PnApplication.configMap.get("authorizeIntent"));
        // PnMainActivity heard the login too: it asked once to post notifications
        assertTrue(LocalStore.get("request_notification_over", false));

        // Now that the user is logged in, the same link opens at once with the token.
        deepLink(authorize);
        assertEquals("https://example.com/a?&jwt=JWT", nextView().getDataString());
        // a host that authorize_hosts does not list gets no token
        deepLink("alralor://auth?action=authorizeIntent&url=https%3A%2F%2Fother.example%2Fa");
        assertNull(nextView());
    }

    @Test
    public void theAppTurnsForegroundAndBackgroundAndRunsItsChecksMeanwhile() throws Exception {
        // Anti-addiction must be on for the periodic check to run, and debug logging must be on so
        // that the log lines counted by logged are recorded.
        config("anti_addiction", "true");
        PnLog.debugEnabled = true;
        // A pending order, which going to the background must clear.
        BillingManager.pendingOrderId = "order";
        try {
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            idle();
            assertTrue(PnApplication.isForeground);
            // Log lines are counted by exact text: the alive.html line appears once at start and
            // again within two minutes, together with the first antiaddiction.html check.
            assertEquals(1, logged("执行alive.html"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(1, logged("防沉迷检查antiaddiction.html"));
            assertEquals(2, logged("执行alive.html"));

            // a page that disables the check pauses the timer until it goes
            Bundle quiet = new Bundle();
            // The disable_fcm_dialog marker in the page's URL is what pauses the check while this
            // page is shown.
            quiet.putString("url", "file:///android_asset/alralor/ui/assets/html/pages/usercenter.html?disable_fcm_dialog");
            ActivityController<PnMainActivity> page = open(new Intent(app, PnMainActivity.class).putExtra("type", "userCenter").putExtra("bundle", quiet));
            // Four minutes with the page open add no antiaddiction.html check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertEquals(1, logged("防沉迷检查antiaddiction.html"));
            // leaving the app and coming back while that page is open keeps the timer off
            page.pause().stop();
            game.pause().stop();
            game.restart().resume();
            page.restart().resume();
            // Set again so that the final background step has an order to clear.
            BillingManager.pendingOrderId = "order";
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertEquals(1, logged("防沉迷检查antiaddiction.html"));
            page.pause().stop().destroy();
            // Once the page is gone the timer runs again, and two minutes bring the second check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(2, logged("防沉迷检查antiaddiction.html"));

            game.pause().stop();
            // With the game stopped the app counts as background, the pending order is cleared,
            // and four more minutes add no check.
            assertFalse(PnApplication.isForeground);
            assertEquals("", BillingManager.pendingOrderId);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
            assertEquals(2, logged("防沉迷检查antiaddiction.html"));
        } finally {
            // debugEnabled is static, so it is reset even when an assertion fails.
            PnLog.debugEnabled = false;
        }
    }

    private static int logged(String message) {
        // Counts only the lines under the PnApplication tag whose message matches exactly.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlraLor PnApplication")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void thePageSetsTheExitFlagAndLeavingThePageClosesTheApp() {
        ActivityController<PnMainActivity> host = open(new Intent(app, PnMainActivity.class));
        // The page's script sets the exit flag through the bridge, and the host reports it through
        // getEnabled.
        bridge(page(host.get()).getWebView()).setExitFlag(true);
        assertTrue(host.get().getEnabled());
        // Leaving the host with the flag set ends the process with status 0 and sends one exit
        // broadcast.
        assertEquals("exit 0", exitOnLeaving(host));
        assertEquals(1, broadcasts("AlraLorExitNotification").size());
    }

    @Test
    @Config(shadows = ShadowPnWebView.class)
    public void aRestrictedReportShowsThePageWithNoCloseAndLeavingItEndsTheGame() throws Exception {
        config("anti_addiction", "true");
        // The game's activity starts the anti-addiction timer; two minutes later the check page
        // exists and reports the restricted state through its bridge.
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        bridge((PnWebView) ShadowPnWebView.lastWithPage("antiaddiction.html")).setAntiAddictionState("restricted");
        // The report opened a page host from the application; its page gets the state as data and
        // shows no close button.
        ActivityController<PnMainActivity> host = open(shadowOf(app).getNextStartedActivity());
        BaseFragment page = page(host.get());
        assertEquals("restricted", new JSONObject(bridge(page.getWebView()).getPageData()).getString("state"));
        assertEquals(View.GONE, host.get().findViewById(R.id.pn_close_button).getVisibility());
        // A second restricted report, from the host's own page, opens no further host.
        bridge(page.getWebView()).setAntiAddictionState("restricted");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("exit 0", exitOnLeaving(host));
    }

    /** How leaving the page host ends the process: the status it exits with, or null. */
    private static String exitOnLeaving(ActivityController<PnMainActivity> host) {
        // The manager allows every permission so the lifecycle runs normally, but turns any
        // System.exit into a SecurityException whose message is "exit" followed by the status.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            // The exception may come back wrapped by the lifecycle code, so the loop walks the
            // whole cause chain and keeps the last SecurityException message; exit stays null if
            // leaving did not exit.
            host.pause().stop().destroy();
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                exit = cause instanceof SecurityException ? cause.getMessage() : exit;
            }
        } finally {
            // The previous manager is restored even when leaving throws, so later tests do not run
            // under this one.
            System.setSecurityManager(previous);
        }
        return exit;
    }
}
