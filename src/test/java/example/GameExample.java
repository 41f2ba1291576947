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

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TreeSet;

import app.rewardads.AppLovinRewardHelper;
import pn.sdk.PnApi;
import testing.AppStartRunner;

/**
 * A game in the SDK's host: the app starts (Android creates PnInitProvider), the game's launcher
 * activity opens, and the game makes its calls and prints what the SDK answers.
 * Run: mvn -B -q test -Dtest=GameExample
 */
@RunWith(AppStartRunner.class)
public class GameExample {

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    private static void settle(Activity game) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent opened; (opened = shadowOf(game).getNextStartedActivity()) != null; ) {
            print("  SDK opened " + (opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getAction())
                    + (opened.hasExtra("type") ? " (" + opened.getStringExtra("type") + ")" : ""));
        }
    }

    @Test
    public void play() {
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
                for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
                    values.append(' ').append(key).append('=').append(extras.get(key));
                }
                print("  SDK broadcast " + intent.getAction() + values);
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        PnApi sdk = PnApi.getInstance();
        print("init2(demo-app, demo)");
        sdk.init2(game, "demo-app", "demo-key", "demo", "en");
        settle(game);
        print("startLogin");
        sdk.startLogin(game, "1", "Player", "30");
        settle(game);
        print("signIn2(google)");
        sdk.signIn2(game, "google", "", (ok, openId, token, email, error) -> print("  sign-in " + (ok ? "ok " + openId : "failed: " + error)));
        settle(game);
        print("startPayment(gem_100)");
        sdk.startPayment(game, "order-1", "gem_100", "nonce-1", null);
        settle(game);
        print("signOut2");
        sdk.signOut2(game);
        settle(game);
        print("show a rewarded ad");
        AppLovinRewardHelper.getInstance(game).showAd();
        settle(game);
    }
}
