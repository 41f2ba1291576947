/*
 * Signs the user in through an HMS account auth service that requests an ID token, and reports the
 * outcome to a LoginListener. signIn stores the listener and opens the sign-in page under its
 * request code. The host activity must then forward the result to onActivityResult. That method
 * parses the account and calls onLoginResult with a success flag, the open ID, the ID token, an
 * always-empty fourth argument and an error message. One shared instance holds the service and the
 * latest listener.
 */
package huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import app.rewardads.LoginListener;
import alralor.util.AppUtils;
import alralor.util.PnLog;

public class HuaweiLoginHelper {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile HuaweiLoginHelper instance;
    private final String logTag = "AlraLor HuaweiLoginHelper";
    private final int signInRequestCode = 8888;
    private AccountAuthService authService;
    private LoginListener loginListener;
    private String signInMode = "";

    /**
     * The service is built from the activity given to the first getInstance call; activities
     * passed to later calls are ignored.
     */
    private HuaweiLoginHelper(Activity activity) {
        this.authService = AccountAuthManager.getService(activity, new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams());
    }

    public static HuaweiLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (HuaweiLoginHelper.class) {
                if (instance == null) {
                    instance = new HuaweiLoginHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored listener, so only the latest caller hears the result.
     */
    public void signIn(Activity activity, final LoginListener loginListener) {
        PnLog.info("AlraLor HuaweiLoginHelper", "SignInIdToken()");
        this.loginListener = loginListener;
        this.signInMode = "idToken";
        // onActivityResult later matches on this request code.
        activity.startActivityForResult(this.authService.getSignInIntent(), this.signInRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PnLog.debug("AlraLor HuaweiLoginHelper", "onActivityResult()");
        if (requestCode != this.signInRequestCode) {
            PnLog.debug("AlraLor HuaweiLoginHelper", "not huawei login,return");
            return;
        }
        // With no stored listener, the result is logged and dropped.
        if (this.loginListener == null) {
            PnLog.error("AlraLor HuaweiLoginHelper", "loginListener is null, return!");
        } else if (requestCode == this.signInRequestCode) {
            Task authResult = AccountAuthManager.parseAuthResultFromIntent(intent);
            if (authResult.isSuccessful()) {
                AuthAccount authAccount = (AuthAccount) authResult.getResult();
                String openId = authAccount.getOpenId();
                String idToken = authAccount.getIdToken();
                PnLog.info("AlraLor HuaweiLoginHelper", "openid:" + openId);
                PnLog.info("AlraLor HuaweiLoginHelper", "idToken:" + (TextUtils.isEmpty(idToken) ? "" : "***"));
                // Success needs a non-empty open ID, while an empty ID token still counts as
                // success. The token itself is never logged, only masked.
                if (!TextUtils.isEmpty(openId)) {
                    this.loginListener.onLoginResult(true, openId, idToken, "", "");
                } else {
                    this.loginListener.onLoginResult(false, "", "", "", "华为登录获取openid失败！");
                }
            } else {
                Exception exception = authResult.getException();
                // A failed task without an exception still reports failure, with a fixed message.
                if (exception == null) {
                    PnLog.error("AlraLor HuaweiLoginHelper", "sign in failed,exception is null.");
                    this.loginListener.onLoginResult(false, "", "", "", "华为登录发生未知异常.");
                } else if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    if (apiException != null) {
                        PnLog.error("AlraLor HuaweiLoginHelper", "huawei sign in failed statusCode:" + apiException.getStatusCode() + "  message：" + apiException.getMessage());
                        // Status codes 13, 21, 1, 2, 3 and 8 replace the message with the
                        // localized string ERROR_HUAWEI_ followed by the code; other codes keep
                        // the exception's message. For example, status 21 first takes the
                        // exception's message here, then the next check overwrites it with
                        // ERROR_HUAWEI_21.
                        String errorMessage = apiException.getStatusCode() == 13 ? AppUtils.getString("ERROR_HUAWEI_13") : apiException.getMessage();
                        if (apiException.getStatusCode() == 21) {
                            errorMessage = AppUtils.getString("ERROR_HUAWEI_21");
                        }
                        if (apiException.getStatusCode() == 1) {
                            errorMessage = AppUtils.getString("ERROR_HUAWEI_1");
                        }
                        if (apiException.getStatusCode() == 2) {
                            errorMessage = AppUtils.getString("ERROR_HUAWEI_2");
                        }
                        if (apiException.getStatusCode() == 3) {
                            errorMessage = AppUtils.getString("ERROR_HUAWEI_3");
                        }
                        if (apiException.getStatusCode() == 8) {
                            errorMessage = AppUtils.getString("ERROR_HUAWEI_8");
                        }
                        this.loginListener.onLoginResult(false, "", "", "", errorMessage);
                    } else {
                        PnLog.error("AlraLor HuaweiLoginHelper", "huawei sign in failed exception is null! ");
                        this.loginListener.onLoginResult(false, "", "", "", "华为登录发生未知异常.");
                    }
                } else {
                    // Any other exception type passes its message on, and Java allows that message
                    // to be null.
                    this.loginListener.onLoginResult(false, "", "", "", exception.getMessage());
                    PnLog.error("AlraLor HuaweiLoginHelper", "sign in failed , exception: " + exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * The result is only logged. No listener is told, and the stored listener and service are
     * kept.
     */
    public void signOut() {
        PnLog.info("AlraLor HuaweiLoginHelper", "signOut()");
        this.authService.signOut().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                PnLog.info("AlraLor HuaweiLoginHelper", "signOut complete, success: " + task.isSuccessful());
            }
        });
    }
}
