// Stand-in for the WeChat open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
