/*
 * Drives Google Sign-In from an Activity and reports the outcome through a LoginListener. login
 * builds or reuses a GoogleSignInClient, stores the listener and starts the sign-in screen with
 * request code 9001. The host must forward its activity results to onActivityResult, which reads
 * the account from the returned intent and calls the stored listener with either the account id,
 * ID token and email or an error text. The client, its mode and the listener are static, so only
 * one sign-in is tracked at a time and a newer login replaces the listener of an earlier one.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import alralor.util.AppUtils;
import alralor.util.PnConfig;
import alralor.util.PnLog;

public abstract class GoogleHelper{
    /**
     * Shared by login and signOut; it is rebuilt only when missing or when the requested mode
     * differs from clientMode.
     */
    private static GoogleSignInClient client;
    // The token mode that client was built for.
    private static String clientMode;
    private static LoginListener listener;
    // 初始化GoogleSignInClient
    private static void initClient(Activity activity, String tokenOrAuthCode) {
        // 获取配置
        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        // Only the exact value "idtoken" asks for an ID token for the configured server client id;
        // any other value, including null or empty, builds a client that asks only for email and
        // id.
        if (TextUtils.equals(tokenOrAuthCode, "idtoken")) {
            // 客户端ID. 这里用了serverClientID, 而不是clientID
            String serverClientId = PnConfig.getConfig("google_service_client_id");
            // 构建并配置GoogleSignInOptions对象
            gso = (new GoogleSignInOptions.Builder(gso))
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .requestId()
                    .build();
        } else {
            gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)).requestEmail().requestId().build();
        }

        // 变量赋值
        client = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
        // Recorded after the client is built, so the next login can compare the mode it wants with
        // this one.
        clientMode = tokenOrAuthCode;
    }
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PnLog.debug("AlraLor GoogleHelper", "requestCode:" + requestCode);
        // 9001 has to match the request code used in login; results with other codes are left to
        // other handlers.
        if (requestCode != 9001) {
            PnLog.debug("AlraLor GoogleHelper", "not google login return");
            return;
        }
        // Without a stored listener there is no one to report to, so the result is dropped.
        if (listener == null) {
            PnLog.error("AlraLor GoogleHelper", "loginListener is null, return!");
            return;
        }
        // 登录Google
        if (requestCode == 9001) {
            /* 根据Intent获取一个对象，代表登入的Gooogle帐号 */
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // A successful task still goes through getResult, which can throw ApiException;
                // the catch below turns that into a failed result carrying the exception message.
                if (task.isSuccessful()) {
                    Log.d("AlraLor GoogleHelper", "Google Sign In was successful ");

                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String personId = account.getId();
                    String email = account.getEmail();
                    String idToken = account.getIdToken();
                    // An empty account id counts as failure even when the task succeeded, so the
                    // listener never gets a success without an openID.
                    if (!TextUtils.isEmpty(personId)) {
                        listener.onLoginResult(true, personId, idToken, email, "");
                    } else {
                        listener.onLoginResult(false, "", "", "", "Google登录获取openid失败！");
                    }
                    PnLog.debug("AlraLor GoogleHelper", "GoogleHelper，personId:" + personId + ", email:" + email);
                } else {
                    Exception taskExcetpion = task.getException(); // 异步中的异常信息在返回结果task中，并不是直接扔出来。
                    // 登录失败，拿不到task result
                    if (taskExcetpion == null) {
                        PnLog.error("AlraLor GoogleHelper", "task is failed! Google sign in failed exception is null! ");
                        listener.onLoginResult(false, "", "", "", "Google登录发生未知异常.");
                        return;
                    }
                    PnLog.error("AlraLor GoogleHelper", "task is failed! Google sign in failed toString: " + taskExcetpion.toString());

                    String exeptionMsg = taskExcetpion.getMessage();
                    // Only messages that are exactly "4:" or "4: " take this branch; a longer
                    // message that starts with "4:" falls through to the code checks below.
                    if (!TextUtils.isEmpty(exeptionMsg) && (exeptionMsg.equals("4: ") || exeptionMsg.equals("4:"))) {
                        PnLog.debug("AlraLor GoogleHelper", "exception.getMessage() is  4: ");
                        // gms服务不可用
                        listener.onLoginResult(false, "", "", "", taskExcetpion.getMessage() + "Play Game Service unavailable");
                    } else {
                        PnLog.debug("AlraLor GoogleHelper", "exception.getMessage() is " + taskExcetpion.getMessage());
                        // These checks run in turn on the current message: once a code is found,
                        // the text is replaced by the localized string from AppUtils, and later
                        // checks test that replacement. A message with none of the codes is passed
                        // on unchanged.
                        if (!TextUtils.isEmpty(exeptionMsg) && exeptionMsg.contains("12501")) {
                            exeptionMsg = AppUtils.getString("ERROR_GOOGLE_12501");
                        }
                        if (!TextUtils.isEmpty(exeptionMsg) && exeptionMsg.contains("12502")) {
                            exeptionMsg = AppUtils.getString("ERROR_GOOGLE_12502");
                        }
                        if (!TextUtils.isEmpty(exeptionMsg) && exeptionMsg.contains("12500")) {
                            exeptionMsg = AppUtils.getString("ERROR_GOOGLE_12500");
                        }
                        listener.onLoginResult(false, "", "", "", exeptionMsg);
                    }
                }
            } catch (Exception e) {
                Log.e("AlraLor GoogleHelper", "Google sign in failed");
                listener.onLoginResult(false, "", "", "", e.getMessage());
            }
        }
    }

    /**
     * The listener is stored before the intent starts; the outcome arrives later through
     * onActivityResult, not as the result of this call.
     */
    public static void login(Activity activity, String tokenOrAuthCode, LoginListener loginListener) {
        PnLog.debug("AlraLor GoogleHelper", "GooglHelper-->login");

        // 2.获取登录相关所需client，使用GoogleSignInClient登录
        if (null == client || !TextUtils.equals(clientMode, tokenOrAuthCode)) {
            // A client is built again when the token mode differs; see initClient.
            initClient(activity, tokenOrAuthCode);
        }
        listener = loginListener;
        // 提供代表登入操作的intent
        @SuppressWarnings("deprecation")
        Intent signInIntent = client.getSignInIntent();
        // The request code here is the one onActivityResult filters on.
        activity.startActivityForResult(signInIntent, 9001);
    }

    public static void signOut(Activity activity) {
        if (null == client) {
            // With no client yet, a client without an ID token is built here; a later login in
            // another mode builds its own.
            initClient(activity, "");
        }

        // Sign-out only logs whether it succeeded; no listener is told.
        client.signOut().addOnCompleteListener(activity, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                PnLog.debug("AlraLor GoogleHelper", "Google signOut+++++" + task.isSuccessful());
            }
        });
    }
}
