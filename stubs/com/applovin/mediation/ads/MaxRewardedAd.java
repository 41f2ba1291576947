// Stand-in for the AppLovin MAX SDK, which is not served; an ad network is not rebuilt here. Not
// the real library; see README "Stand-ins".
// A rewarded ad unit: loadAd() fills it from the ads a test's own call made available with
// fill(...), and fails with "No Fill" (204) otherwise; showAd() plays a filled ad through the
// listener's callbacks, one main-looper message each (display, start, completion, reward, hide),
// each posted after the one before it has run.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> units = new HashMap<>();
    private static final Map<String, Deque<MaxReward>> inventory = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private MaxReward loaded;

    private MaxRewardedAd(final String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd unit = units.get(adUnitId);
        if (unit == null) {
            unit = new MaxRewardedAd(adUnitId);
            units.put(adUnitId, unit);
        }
        return unit;
    }

    /** makes one ad with this reward available to the unit */
    public static synchronized void fill(String adUnitId, final String label, final int amount) {
        Deque<MaxReward> ads = inventory.get(adUnitId);
        if (ads == null) {
            ads = new ArrayDeque<>();
            inventory.put(adUnitId, ads);
        }
        ads.add(new MaxReward() {
            public String getLabel() {
                return label;
            }

            public int getAmount() {
                return amount;
            }
        });
    }

    public static synchronized void reset() {
        units.clear();
        inventory.clear();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            Deque<MaxReward> ads = inventory.get(adUnitId);
            if (ads != null && !ads.isEmpty()) {
                loaded = ads.poll();
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError() {
                    public int getCode() {
                        return 204;
                    }

                    public String getMessage() {
                        return "No Fill";
                    }

                    public String getMediatedNetworkErrorMessage() {
                        return "";
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final MaxReward reward = loaded;
        if (reward == null) {
            return;
        }
        loaded = null;
        play(() -> listener.onAdDisplayed(ad), () -> listener.onRewardedVideoStarted(ad),
                () -> listener.onRewardedVideoCompleted(ad), () -> listener.onUserRewarded(ad, reward),
                () -> listener.onAdHidden(ad));
    }

    /** Each step is posted once the one before it has run, so what a step posts comes first. */
    private void play(final Runnable... steps) {
        if (steps.length > 0) {
            main.post(() -> {
                steps[0].run();
                play(java.util.Arrays.copyOfRange(steps, 1, steps.length));
            });
        }
    }
}
