// Stand-in for the Alibaba Cloud number-authentication SDK, which is not served; a sign-in service
// is not rebuilt here. Not the real library; see README "Stand-ins".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
