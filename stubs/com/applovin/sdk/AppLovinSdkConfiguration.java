// Stand-in for the AppLovin MAX SDK, which is not served; an ad network is not rebuilt here. Not
// the real library; see README "Stand-ins".
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
