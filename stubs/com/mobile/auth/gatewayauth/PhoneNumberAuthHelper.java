// Stand-in for the Alibaba Cloud number-authentication SDK, which is not served; a sign-in service
// is not rebuilt here. Not the real library; see README "Stand-ins". getLoginToken opens the
// one-tap login page with the page settings and key it was given; the carrier answers the
// TokenResultListener with a token only when a test put one with carrierToken(...).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;

public class PhoneNumberAuthHelper {
    public static final String ACTION_AUTH_PAGE = "com.mobile.auth.gatewayauth.AUTH_PAGE";
    private static String carrierToken;
    private final TokenResultListener listener;
    private String sdkInfo;
    private String uiConfig;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /** The token the carrier gives for this device's number; null: no answer. */
    public static void carrierToken(String token) {
        carrierToken = token;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(String config) {
        uiConfig = config;
    }

    public void getLoginToken(Context context, int timeout) {
        if (sdkInfo == null || sdkInfo.isEmpty()) {
            listener.onTokenFailed("{\"code\":\"600017\",\"msg\":\"no SDK key\"}");
            return;
        }
        Intent intent = new Intent(ACTION_AUTH_PAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uiConfig", uiConfig).putExtra("timeout", timeout);
        context.startActivity(intent);
        // With no carrier token the listener is never called, whereas the real SDK reports a
        // failure once the timeout passes.
        if (carrierToken != null) {
            listener.onTokenSuccess("{\"code\":\"600000\",\"token\":\"" + carrierToken + "\"}");
        }
    }
}
