// Stand-in for ByteDance's AppLog analytics SDK, which is not served. Not the real library; see
// README "Stand-ins".
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
}
