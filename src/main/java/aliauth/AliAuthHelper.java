/*
 * Wraps the number-authentication SDK. create sets up the helper with the listener and the SDK key
 * info, and login configures the page and asks for the token, which the SDK delivers to that
 * listener.
 */
package aliauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * One-tap login with the phone number of the SIM (Alibaba Cloud number authentication); the
 * carrier's token goes to the listener given to create.
 */
public class AliAuthHelper {
    private final Context context;
    private final PhoneNumberAuthHelper authHelper;

    private AliAuthHelper(Context context, PhoneNumberAuthHelper authHelper) {
        this.context = context;
        this.authHelper = authHelper;
    }

    public static AliAuthHelper create(Context context, TokenResultListener listener, String sdkInfo) {
        PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(context, listener);
        // The key info is set here, before any login can run.
        authHelper.setAuthSDKInfo(sdkInfo);
        return new AliAuthHelper(context, authHelper);
    }

    /** Opens the login page with its settings (AppUtils.getAuthPageParam); "" keeps the SDK's privacy texts. */
    public void login(String pageParam, String privacyName, String privacyUrl) {
        authHelper.setAuthUIConfig(pageParam);
        // The second argument is the time in milliseconds that the SDK waits for the token.
        authHelper.getLoginToken(context, 5000);
    }
}
