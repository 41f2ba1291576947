// Stand-in for the Facebook Login SDK; a sign-in service is not rebuilt here. The served
// facebook-login declares its parts (facebook-core, facebook-common) as jars that are only
// published as AARs, so Maven cannot resolve it. Not the real library; see README "Stand-ins".
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    /**
     * The real AccessToken has no constructor taking just a token and a user id.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
