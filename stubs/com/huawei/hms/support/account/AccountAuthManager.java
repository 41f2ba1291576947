// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
// parseAuthResultFromIntent reads the sign-in page's result intent: "openId" and "idToken" for a
// signed-in account, otherwise the failure's "statusCode" and "message".
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        // Ignores activity and params, so setIdToken() has no effect here, while the real service
        // signs in with what the params request.
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent intent) {
        if (intent == null) {
            return Task.forException(new ApiException(2002, "no sign-in result"));
        }
        String openId = intent.getStringExtra("openId");
        if (openId != null) {
            return Task.forResult(new AuthAccount(openId, intent.getStringExtra("idToken")));
        }
        return Task.forException(new ApiException(intent.getIntExtra("statusCode", 2002), intent.getStringExtra("message")));
    }
}
