/*
 * Wraps one AppLovin MAX rewarded ad behind a lazily created singleton and reports its progress to
 * the app as broadcasts of a single reused intent, whose "status" extra is start, complete, reward
 * or cancel. Constructing the helper starts SDK initialization, and the SDK's completion callback
 * creates and loads the first ad with this helper as its listener. The listener reloads the ad
 * after each hide, failed display or failed load, with growing delays after load failures. showAd
 * plays the ad only when it is ready and otherwise broadcasts cancel at once.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import alralor.app.PnApplication;
import tapdb.TapDbHelper;
import alralor.util.PnConfig;
import alralor.util.PnLog;
import alralor.util.ResourceUtil;

/**
 * 广告帮助类
 */

public class AppLovinRewardHelper implements MaxRewardedAdListener {

    private static AppLovinRewardHelper instance;
    /**
     * The same intent is reused for every broadcast, so extras put by an earlier send, such as
     * label and amount, stay on it for later statuses.
     */
    private Intent rewardIntent = new Intent("AlraLorAdRewardsNotification");
    /**
     * Counts consecutive load failures and serves as the backoff exponent; onAdLoaded resets it to
     * zero.
     */
    private int retryCount;
    /**
     * Static so getInstance can tell whether an ad object exists; it stays null when the SDK key
     * or the unit id is missing, or until initialization completes.
     */
    private static MaxRewardedAd rewardedAd;

    private AppLovinRewardHelper(Activity activity) {
        // Limits delivery of the broadcasts to receivers in this app's own package.
        rewardIntent.setPackage(PnApplication.application.getPackageName());
        initSdk(activity);

    }

    // 加载广告
    private void loadRewardedAd(Activity activity) {
        // Without a configured unit id no ad object is created, so every later showAd only
        // broadcasts cancel.
        String ad_unit_id = PnConfig.getConfig("applovin_unit_id");
        if (TextUtils.isEmpty(ad_unit_id)) {
            PnLog.error("AlraLor AppLovinHelper", "广告单元ID(applovin_unit_id)没有配置。");
            return;
        }

        PnLog.verbose("AlraLor AppLovinHelper", "广告单元ID: " + ad_unit_id);
        // SDK初始化完成之后
        rewardedAd = MaxRewardedAd.getInstance(ad_unit_id, activity);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    // 获取单例
    public static AppLovinRewardHelper getInstance(Activity activity) {
        // While no ad object exists, the cached helper is dropped, so each call builds a new one
        // and runs SDK initialization again with the given activity.
        if (rewardedAd == null) instance = null;
        if (instance != null) {
            return instance;
        }
        instance = new AppLovinRewardHelper(activity);
        return instance;
    }


    // 初始化SDK
    private void initSdk(Activity activity) {
        // The key is looked up by resource name; an empty key skips initialization entirely and
        // leaves rewardedAd null.
        String appLovinKey = PnApplication.application.getString(ResourceUtil.getResourceId("pn_applovin_sdk_key", "string"));

        if (TextUtils.isEmpty(appLovinKey)) {
            PnLog.debug("AlraLor AppLovinHelper", "appLovinKey is empty,不初始化AppLovinSdk.");
            return;
        }

        PnLog.debug("AlraLor AppLovinHelper", "初始化AppLovinSdk");

        try {
            // The mediation provider is set before initializeSdk.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    PnLog.debug("AlraLor AppLovinHelper", "Applovin SDK初始化完成，开始加载广告");
                    loadRewardedAd(activity);
                }
            });

            // All three privacy flags are set to false right after initialization is requested.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setHasUserConsent(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);

        } catch (Exception e) {
            PnLog.error("AlraLor AppLovinHelper", "检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    // 显示广告
    public void showAd() {
        try {

            // The ready check avoids showing an ad that has not finished loading.
            if (rewardedAd != null && rewardedAd.isReady()) {
                PnLog.debug("AlraLor AppLovinHelper", "显示广告...");
                rewardedAd.showAd();
            } else {
                PnLog.debug("AlraLor AppLovinHelper", "广告没有准备好，取消");
                // A cancel broadcast lets listeners stop waiting instead of expecting a reward.
                rewardIntent.putExtra("status", "cancel");
                PnApplication.application.sendBroadcast(rewardIntent);
            }

        } catch (Exception e) {
            PnLog.error("AlraLor AppLovinHelper", "显示广告发生错误,检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }


    @Override
    public void onAdClicked(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdClicked.");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdDisplayFailed.");
        // Reloading here means the next showAd has a fresh ad to play.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdHidden.");
        // Rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdLoadFailed.send cancle");

        if (maxError != null) {
            PnLog.debug("AlraLor AppLovinHelper", "maxError.getMessage(): " + maxError.getMessage());
            PnLog.debug("AlraLor AppLovinHelper", "maxError.getMediatedNetworkErrorMessage(): " + maxError.getMediatedNetworkErrorMessage());
            PnLog.debug("AlraLor AppLovinHelper", "maxError.getCode(): " + maxError.getCode());
        }



        // 重试间隔按指数增长，最长 64 秒
        retryCount++;
        // Delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the third 8 s, and
        // the sixth and later failures 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The no-argument Handler posts to the looper of the thread delivering this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);

    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "onAdLoaded.");
        // After this reset, the next failure waits 2 s again.
        retryCount = 0;
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "激励视频已完成.");
        rewardIntent.putExtra("status", "complete");
        PnApplication.application.sendBroadcast(rewardIntent);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        PnLog.debug("AlraLor AppLovinHelper", "开始激励视频.");
        rewardIntent.putExtra("status", "start");
        PnApplication.application.sendBroadcast(rewardIntent);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
        PnLog.debug("AlraLor AppLovinHelper", "发放奖励.");

        // Any value other than the literal "false", including a missing one, keeps TapDB reporting
        // on; a non-empty "tapdb" setting is also required.
        boolean isApplovinTapDB = !TextUtils.equals(PnConfig.getConfig("applovin_tapdb"), "false");
        if (isApplovinTapDB  && !TextUtils.isEmpty(PnConfig.getConfig("tapdb"))) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String timeStr = dateFormat.format(curDate);
            PnLog.debug("AlraLor AppLovinHelper", "timeStr:" + timeStr);

            // Math.random() * 9 + 1 lies in [1, 10), so after scaling and truncation the number is
            // always six digits, 100000 to 999999.
            int randomNum = (int) ((Math.random() * 9 + 1) * 100000);
            PnLog.debug("AlraLor AppLovinHelper", "randomNum:" + randomNum);
            // The order id is the 17-digit timestamp followed by the six random digits, 23
            // characters in all.
            final String orderId = timeStr + randomNum;

            PnLog.debug("AlraLor AppLovinHelper", String.format(Locale.CHINA, "TapDB.onCharge(%s, iap_applovin_reward, 2, USD, applovin)", orderId));
            // Each reward is recorded as a charge of 2 in USD under a fixed product id.
            TapDbHelper.onCharge(orderId, "iap_applovin_reward", 2L, "USD", "applovin");
        }

        // Rewarded ad was displayed and user should receive the reward
        PnLog.debug("AlraLor AppLovinHelper", "Rewarded user: " + maxReward.getAmount() + " " + maxReward.getLabel());

        // This broadcast is sent after any TapDB report, carrying the reward's label and amount.
        rewardIntent.putExtra("status", "reward");
        rewardIntent.putExtra("label", maxReward.getLabel());
        rewardIntent.putExtra("amount", maxReward.getAmount());
        PnApplication.application.sendBroadcast(rewardIntent);
    }

    /**
     * Opens the SDK's mediation debugger screen for the given activity.
     */
    public void showMediationDebugger2(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }
}
