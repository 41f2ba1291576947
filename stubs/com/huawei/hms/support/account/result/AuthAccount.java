// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId;
    private final String idToken;

    public AuthAccount(String openId, String idToken) {
        this.openId = openId;
        this.idToken = idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getIdToken() {
        return idToken;
    }
}
