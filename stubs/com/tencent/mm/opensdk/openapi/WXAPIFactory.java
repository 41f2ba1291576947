// Stand-in for the WeChat open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
// sendReq opens WeChat with an authorisation request; WeChat answers the app's entry activity,
// whose intent handleIntent reads: "errCode", "errStr", "openId", "code" and "state".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String ACTION_AUTH = "com.tencent.mm.opensdk.action.AUTH";

    /**
     * checkSignature is ignored here; the real SDK checks the installed WeChat's signature when it
     * is true.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            public boolean registerApp(String id) {
                registered = appId.equals(id);
                return registered;
            }

            public boolean sendReq(BaseReq req) {
                // Only a SendAuth.Req is sent here; the real sendReq also sends other requests,
                // such as shares.
                if (!registered || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                SendAuth.Req auth = (SendAuth.Req) req;
                Intent intent = new Intent(ACTION_AUTH).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appId", appId).putExtra("scope", auth.scope).putExtra("state", auth.state);
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.errStr = intent.getStringExtra("errStr");
                resp.openId = intent.getStringExtra("openId");
                resp.code = intent.getStringExtra("code");
                resp.state = intent.getStringExtra("state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
