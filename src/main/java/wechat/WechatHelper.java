/*
 * Wraps the WeChat OpenSDK for sign-in with a shared static api and listener. init creates and
 * registers the IWXAPI with the configured app id, and it must run first: otherwise authorize only
 * logs an error and handleIntent returns false. authorize stores the caller's listener and sends a
 * SendAuth request. handleIntent passes WeChat's reply to HANDLER, which turns it into one
 * onLoginResult call on the stored listener.
 */
package wechat;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import alralor.util.PnConfig;
import alralor.util.PnLog;
import app.rewardads.LoginListener;

/**
 * WeChat login with the app id of config.json "wechat_appid". WeChat answers the game's
 * WXEntryActivity, which hands its intent to handleIntent; the latest authorize call hears the
 * result, with WeChat's open id and authorisation code.
 */
public abstract class WechatHelper {
    private static IWXAPI api;
    private static LoginListener listener;

    private static final IWXAPIEventHandler HANDLER = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // Replies that are not SendAuth responses are dropped, and so is any reply that
            // arrives before any authorize call has stored a listener.
            if (listener == null || !(resp instanceof SendAuth.Resp)) {
                return;
            }
            if (resp.errCode == BaseResp.ERR_OK) {
                listener.onLoginResult(true, resp.openId, ((SendAuth.Resp) resp).code, "", "");
            } else {
                // A cancel gets fixed text, while any other failure passes WeChat's errStr through
                // unchanged.
                listener.onLoginResult(false, "", "", "", resp.errCode == BaseResp.ERR_USER_CANCEL ? "User cancelled." : resp.errStr);
            }
        }
    };

    public static String getAppId() {
        return PnConfig.getConfig("wechat_appid");
    }

    public static void init(Application application) {
        api = WXAPIFactory.createWXAPI(application, getAppId(), true);
        api.registerApp(getAppId());
    }

    public static void authorize(String state, LoginListener loginListener) {
        if (api == null) {
            PnLog.error("AlraLor WechatHelper", "WeChat is not initialised");
            return;
        }
        // The listener is stored before sending, so the reply that later comes through
        // handleIntent can find it; it is never cleared afterwards.
        listener = loginListener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // When the SDK refuses to send, the failure goes straight to this call's listener, because
        // no reply will come back through handleIntent.
        if (!api.sendReq(req)) {
            loginListener.onLoginResult(false, "", "", "", "WeChat is not available.");
        }
    }

    /** Called by the game's WXEntryActivity with the intent WeChat answered with. */
    public static boolean handleIntent(Intent intent) {
        // Returns false without touching the intent when init has not run or the configured app id
        // is empty; otherwise the SDK's own result is returned.
        return api != null && !TextUtils.isEmpty(getAppId()) && api.handleIntent(intent, HANDLER);
    }
}
