// Stand-in for the WeChat open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String openId;
}
