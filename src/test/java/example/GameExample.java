/*
 * Plays one session of a game through the SDK and prints each step. A receiver registered first
 * prints every passport, payment, payment-request and ad-reward broadcast with its extras. The
 * game then calls PnApi for init, login, payment, sign-out and a rewarded ad. After each call the
 * main looper is settled, so posted work and broadcasts finish before the next step. openPage
 * turns the intent the SDK started into a running page host, whose bridge the example then calls.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

import app.rewardads.AppLovinRewardHelper;
import fragments.BaseFragment;
import pn.sdk.PnApi;
import testing.AppStartRunner;
import testing.PlayStore;
import web.JsBridge;

/**
 * A game in the SDK's host: the app starts (Android creates PnInitProvider), the game's launcher
 * activity opens, and the game makes its calls and prints what the SDK answers. It also plays the
 * rest of the host: Android starting the activities the SDK opens, the pages' script (Robolectric
 * runs none, so it calls the bridge as the pages' buttons would), Google Play services, the SDK's
 * sign-in server, the Play Store and the ad network.
 * Run: mvn -B -q test -Dtest=GameExample
 */
@RunWith(GameExample.GameRunner.class)
public class GameExample {

    /** The game's app: the SDK with the game's own values (src/test/res and src/test/assets). */
    public static class GameRunner extends AppStartRunner {
        public GameRunner(Class<?> testClass) throws InitializationError {
            // The runner starts the app from the resource package at this path rather than from
            // the SDK's own resources.
            super(testClass, "target/example-resources.ap_");
        }
    }

    private static void print(String line) {
        // Every line carries the [game] prefix, so the example's output stands apart from other
        // test output.
        System.out.println("[game] " + line);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android starts the page host that the SDK opened from the game. */
    private static PnMainActivity openPage(Activity game) {
        // Settling first lets any start the SDK posted to the main looper happen before the intent
        // is taken.
        settle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        PnMainActivity host = Robolectric.buildActivity(PnMainActivity.class, opened).setup().get();
        settle();
        // Prints the page type from the intent and the URL the page host loaded.
        print("  SDK opened PnMainActivity (" + opened.getStringExtra("type") + "): " + shadowOf(page(host)).getLastLoadedUrl());
        return host;
    }

    private static PnWebView page(PnMainActivity host) {
        return ((BaseFragment) host.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments)).getWebView();
    }

    private static JsBridge bridge(PnWebView page) {
        return (JsBridge) shadowOf(page).getJavascriptInterface("AlraLorNative");
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"AlraLorPassportNotification", "AlraLorPaymentNotification",
                "AlraLorRequestPaymentNotification", "AlraLorAdRewardsNotification"}) {
            filter.addAction(action);
        }
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                StringBuilder values = new StringBuilder();
                // Keys are sorted so each broadcast prints in a stable order; a broadcast with no
                // extras prints just its action.
                for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
                    values.append(' ').append(key).append('=').append(extras.get(key));
                }
                print("  SDK broadcast " + intent.getAction() + values);
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // the ad network has an ad for the game's unit (config.json "applovin_unit_id")
        MaxRewardedAd.fill("demo-rewarded", "gems", 10);

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PnApi sdk = PnApi.getInstance();
        print("init2(demo-app, demo)");
        // The game initialises the SDK before any other call, and settle lets the work that init
        // posts run first.
        sdk.init2(game, "demo-app", "demo-key", "demo", "en");
        settle();

        print("startLogin");
        sdk.startLogin(game, "1", "Player", "30");
        PnMainActivity host = openPage(game);
        PnWebView login = page(host);
        print("the login page's Google button: AlraLorNative.signIn(google)");
        // The Google button starts Google sign-in for a result rather than as a plain activity, so
        // the intent is read from the for-result queue.
        bridge(login).signIn("google", "");
        settle();
        Intent google = shadowOf(host).getNextStartedActivityForResult().intent;
        print("  SDK opened " + google.getComponent().getShortClassName() + "; Google Play services answers with an account");
        // The account built here is returned to the host as a successful result, and the page then
        // hears the outcome as evaluated script.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("108-player", "google-id-token", "player@example.com",
                "Player", null, null, null, Long.MAX_VALUE, "108-player", new HashSet<Scope>());
        shadowOf(host).receiveResult(google, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        print("  the page hears " + shadowOf(login).getLastEvaluatedJavascript());
        print("the sign-in server's passport: AlraLor.loginFinished(jwt, google)");
        // The passport has three dot-separated parts: a fixed header, this payload encoded as
        // URL-safe Base64 with no line breaks, and an empty last part.
        String payload = Base64.encodeToString("{\"uid\":\"player-1\"}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        bridge(login).finishLogin("eyJhbGciOiJub25lIn0." + payload + ".", "google");
        settle();

        print("startPayment(gem_100)");
        // the Play Store lists the product, and the player will pay for it
        PlayStore.addProduct("gem_100", "inapp", "100 gems", "$0.99");
        // The next purchase is set before the payment starts, so the player's Buy tap finds a
        // purchase waiting.
        PlayStore.setNextPurchase(PlayStore.purchase("gem_100", "GPA.3300-0001", "token-1"));
        sdk.startPayment(game, "order-1", "gem_100", "nonce-1", null);
        PnWebView payment = page(openPage(game));
        // The bridge is called as the payment page's script would call it: the product is queried
        // before it is bought.
        bridge(payment).queryProducts("[\"gem_100\"]");
        settle();
        print("  the page hears " + shadowOf(payment).getLastEvaluatedJavascript());
        print("the payment page's Buy button: AlraLorNative.purchase(gem_100); the player pays");
        bridge(payment).purchase("gem_100");
        settle();

        print("signOut2");
        // Sign-out runs without opening a page, and settle lets any work it posted finish.
        sdk.signOut2(game);
        settle();

        print("show a rewarded ad");
        // The ad unit was filled before the game started, so the ad can show and its statuses
        // print through the receiver.
        AppLovinRewardHelper.getInstance(game).showAd();
        settle();
    }
}
