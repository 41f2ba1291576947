// Stand-in for the WeChat open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The real IWXAPI also declares other methods, such as isWXAppInstalled and unregisterApp.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
