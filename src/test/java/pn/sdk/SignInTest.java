/*
 * Covers `signIn2` for each provider and sign-out. Providers that use a result page are started
 * from a host activity, and the host passes the page's answer back to the provider's helper.
 * On-device providers answer as soon as idle work runs. Every outcome reaches a `LoginListener`,
 * recorded as "openId|token" on success or as the error text. The last test follows a finished
 * login into analytics and checks that `signOut2` undoes the login, the provider's session and the
 * user ids.
 */
package pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.ntauth.sdk.NtAuthClient;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PageHostTest;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tapdb.sdk.TapDB;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import alralor.util.LocalStore;
import app.rewardads.DataHelper;
import app.rewardads.FacebookHelper;
import app.rewardads.LoginListener;
import app.rewardads.TencentHelper;
import exit.ExitHelper;
import fragments.BaseFragment;
import huawei.HuaweiLoginHelper;
import testing.SdkTestCase;
import wechat.WechatHelper;

public class SignInTest extends SdkTestCase {
    /**
     * Listener outcomes in the order they arrived; several tests compare the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The email is ignored, so successes are compared as openId and token alone.
     */
    private final LoginListener listener = (ok, openId, token, email, error) -> heard.add(ok ? openId + "|" + token : error);

    private PnMainActivity host() {
        // A plain host activity whose activity results are passed on to whichever provider started
        // the page.
        return Robolectric.buildActivity(PnMainActivity.class, new Intent(app, PnMainActivity.class)).setup().get();
    }

    private String last() {
        return heard.isEmpty() ? null : heard.get(heard.size() - 1);
    }

    /** signIn2 with the provider starts a page for result; the page answers with the result. */
    private void signInAndAnswer(PnMainActivity host, String provider, int resultCode, Intent result) {
        // An empty second argument asks for no ID token.
        PnApi.getInstance().signIn2(host, provider, "", listener);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The result goes back through the host, the same way the system would return it.
        shadowOf(host).receiveResult(started.intent, resultCode, result);
    }

    @Test
    public void googleAnswersTheAccountOrItsMappedStatus() throws Exception {
        PnMainActivity host = host();
        // The account's expiry is `Long.MAX_VALUE`.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", "g-token", "a@b.c", null, null, null, null, Long.MAX_VALUE, "g-1", new HashSet<Scope>());
        signInAndAnswer(host, "google", Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertEquals("g-1|g-token", last());
        // Status 12501 becomes a readable cancel message.
        signInAndAnswer(host, "google", Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("Google sign-in was cancelled.", last());
        // A result with no data comes out as code 8 with an empty message, written "code:
        // message", so "8: ".
        signInAndAnswer(host, "google", Activity.RESULT_CANCELED, null);
        assertEquals("8: ", last());
        // a login that asks for an ID token, after logins without, asks Google for the server's token
        config("google_service_client_id", "server-1");
        // Only the "idtoken" login reads `google_service_client_id` and asks for an ID token for
        // that server.
        PnApi.getInstance().signIn2(host, "google", "idtoken", listener);
        Bundle config = shadowOf(host).getNextStartedActivityForResult().intent.getBundleExtra("config");
        GoogleSignInOptions options = ((SignInConfiguration) config.getParcelable("config")).zba();
        assertTrue(options.isIdTokenRequested());
        assertEquals("server-1", options.getServerClientId());
    }

    @Test
    public void theLoginPageSignsInWithGoogleAndHearsTheAccount() throws Exception {
        PnApi.getInstance().startLogin(Robolectric.buildActivity(Activity.class).setup().get(), "0", "", "");
        // `startLogin` starts the login page through the application context, so the launched
        // intent is found on the app's shadow.
        PnMainActivity host = Robolectric.buildActivity(PnMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PnWebView page = ((BaseFragment) host.getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments)).getWebView();
        // Calls the page's bridge directly, the way the page's JavaScript would.
        PageHostTest.bridge(page).signIn("google", "");
        idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-2", "g-token-2", "p@q.r", null, null, null, null, Long.MAX_VALUE, "g-2", new HashSet<Scope>());
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The regex strips the `AlraLor.onSignIn(...)` wrapper and leaves the JSON object.
        JSONObject answer = new JSONObject(shadowOf(page).getLastEvaluatedJavascript().replaceAll("^AlraLor.onSignIn\\((.*)\\)$", "$1"));
        assertEquals("google", answer.getString("loginType"));
        assertTrue(answer.getBoolean("result"));
        assertEquals("g-2", answer.getString("openId"));
        assertEquals("g-token-2", answer.getString("token"));
    }

    @Test
    public void qqOneTapAndTapTapSuccessesReachTheListener() throws Exception {
        // Config keys that make QQ, one-tap and TapTap available.
        config("qq_appid", "qq-1", "atauth_key", "ali-key", "tap_clientid", "tap-1");
        PnMainActivity host = host();
        // The QQ helper is set up with the host before QQ sign-in can start a page.
        TencentHelper.init(host);
        signInAndAnswer(host, "qq", Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0,\"openid\":\"qq-user\",\"access_token\":\"qq-token\"}"));
        // These device answers are static; the finally block clears them so that a failing
        // assertion cannot leave them behind for later tests.
        PhoneNumberAuthHelper.carrierToken("ali-token");
        TapLoginHelper.signInOnDevice("tap-user", "tap-token");
        try {
            PnApi.getInstance().signIn2(host, "atauth", "", listener);
            PnApi.getInstance().signIn2(host, "taptap", "", listener);
            idle();
        } finally {
            PhoneNumberAuthHelper.carrierToken(null);
            TapLoginHelper.signInOnDevice(null, null);
        }
        // One-tap gives only a carrier token, so its openId is empty: "|ali-token".
        assertEquals(List.of("qq-user|qq-token", "|ali-token", "tap-user|tap-token"), heard);
    }

    @Test
    public void qqFacebookAndHuaweiAnswerFromTheirResultPages() throws Exception {
        config("qq_appid", "qq-1", "facebook_appid", "fb-1");
        PnMainActivity host = host();
        TencentHelper.init(host);
        // An empty response object produces the SDK's exception message, shown first in the list
        // below.
        signInAndAnswer(host, "qq", Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        // With an error code, the listener gets the error message alone.
        signInAndAnswer(host, "qq", Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6).putExtra("key_error_msg", "bad app id"));
        signInAndAnswer(host, "qq", Activity.RESULT_CANCELED, null);
        assertEquals(List.of("登录抛出异常：jsonResponse.length() == 0.", "bad app id", "User cancelled."), heard);

        FacebookHelper.initSdk();
        signInAndAnswer(host, "facebook", Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-user"));
        assertEquals("fb-user|fb-token", last());
        // A Facebook login leaves the login manager logged in, which sign-out later undoes.
        assertTrue(LoginManager.getInstance().isLoggedIn());

        // not a Huawei build: signIn2 does nothing, the helper itself maps HMS status codes
        PnApi.getInstance().signIn2(host, "huawei", "", listener);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        HuaweiLoginHelper huawei = HuaweiLoginHelper.getInstance(host);
        huawei.signIn(host, listener);
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AccountAuthService.ACTION_SIGN_IN, page.intent.getAction());
        // The helper answers request code 8888 and maps the returned extras to the listener.
        huawei.onActivityResult(8888, Activity.RESULT_OK, new Intent().putExtra("openId", "hw-1").putExtra("idToken", "hw-token"));
        // Status 13 becomes the cancel message; any other status is written "code: message", here
        // "2001: timeout".
        huawei.onActivityResult(8888, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 13));
        huawei.onActivityResult(8888, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 2001).putExtra("message", "timeout"));
        // Entries 0 to 3 come from QQ and Facebook, so the Huawei answers are entries 4 to 6.
        assertEquals(List.of("hw-1|hw-token", "HUAWEI ID sign-in was cancelled.", "2001: timeout"), heard.subList(4, 7));
    }

    @Test
    public void theOtherProvidersStartOnlyWhereConfigured() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Without their config keys, none of these providers starts anything or calls the
        // listener.
        for (String provider : new String[]{"", "atauth", "ntauth", "taptap", "qq", "wechat"}) {
            PnApi.getInstance().signIn2(game, provider, "", listener);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(heard.isEmpty());

        config("atauth_key", "ali-key", "ntauth_appid", "nt-1", "tap_clientid", "tap-1", "wechat_appid", "wx-1");
        PnApi.getInstance().signIn2(game, "atauth", "", listener);
        Intent oneTap = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneNumberAuthHelper.ACTION_AUTH_PAGE, oneTap.getAction());
        // The one-tap page's UI config asks for portrait orientation.
        assertTrue(oneTap.getStringExtra("uiConfig").contains("\"orientation\":\"portrait\""));

        PnApi.getInstance().signIn2(game, "taptap", "", listener);
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(TapLoginHelper.ACTION_LOGIN, tap.getAction());
        assertEquals("tap-1", tap.getStringExtra("client_id"));

        // The first NT attempt has no account on the device and fails with the app id in its
        // message; the second succeeds once an account is signed in.
        PnApi.getInstance().signIn2(game, "ntauth", "", listener);
        NtAuthClient.signInOnDevice("nt-user", "nt-token");
        PnApi.getInstance().signIn2(game, "ntauth", "", listener);

        WechatHelper.init(app);
        PnApi.getInstance().signIn2(game, "wechat", "", listener);
        // WeChat authorization starts through the application context with the "login" state.
        Intent weChat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_AUTH, weChat.getAction());
        assertEquals("login", weChat.getStringExtra("state"));
        // WeChat answers through `handleIntent`: errCode 0 is a success that reports the code as
        // the token, and -2 is a cancel.
        WechatHelper.handleIntent(new Intent().putExtra("errCode", 0).putExtra("openId", "wx-user").putExtra("code", "wx-code"));
        WechatHelper.handleIntent(new Intent().putExtra("errCode", -2));
        assertEquals(List.of("no account for nt-1 on this device", "nt-user|nt-token", "wx-user|wx-code", "User cancelled."), heard);
    }

    @Test
    public void signInIsTrackedAndSignOutClearsTheLoginAndItsProvider() throws Exception {
        // Config for every tracker that the login is reported to, plus Facebook for sign-out.
        config("toutiao_appid", "tt-1", "tapdb", "tap-db", "appsflyer_key", "af-key", "facebook_appid", "fb-1");
        DataHelper.initAnalytics("gp");
        DataHelper.initAppsFlyer();
        FacebookHelper.initSdk();
        ExitHelper.init();
        // Other tests in the run may already have logged events, so only the increase over this
        // starting count is checked.
        int logins = Collections.frequency(AppsFlyerLib.getInstance().getEvents(), "af_login");
        PnMainActivity host = host();
        signInAndAnswer(host, "facebook", Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("user_id", "u"));
        // A three-part token whose middle part is the URL-safe Base64 of `{"uid":"player-7"}`; the
        // uid is read from that middle part.
        String payload = Base64.encodeToString("{\"uid\":\"player-7\"}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        new web.JsBridge(null, null).finishLogin("h." + payload + ".s", "facebook");
        idle();
        assertEquals("player-7", AppLog.getUserUniqueID());
        assertEquals("player-7", TapDB.getUser());
        // One finished login adds exactly one login event.
        assertEquals(1, Collections.frequency(AppsFlyerLib.getInstance().getEvents(), "af_login") - logins);

        PnApi.getInstance().signOut2(host);
        idle();
        // Signing out adds no further login event.
        assertEquals(1, Collections.frequency(AppsFlyerLib.getInstance().getEvents(), "af_login") - logins);
        assertFalse(PnApi.isLoggedIn());
        assertEquals("", LocalStore.get("jwt", ""));
        assertEquals("", LocalStore.get("loginType", ""));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(AppLog.getUserUniqueID());
        assertNull(TapDB.getUser());
        // Two passport broadcasts: one for the sign-in and one for the sign-out.
        assertEquals(2, broadcasts("AlraLorPassportNotification").size());
        assertTrue(alralor.util.MessageUtilTest.toastPageData().toString().contains("BYE"));
    }
}
