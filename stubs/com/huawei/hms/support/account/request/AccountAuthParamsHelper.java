// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.idToken = params.idToken;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken);
    }
}
