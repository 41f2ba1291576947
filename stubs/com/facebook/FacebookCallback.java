// Stand-in for the Facebook Login SDK; a sign-in service is not rebuilt here. The served
// facebook-login declares its parts (facebook-core, facebook-common) as jars that are only
// published as AARs, so Maven cannot resolve it. Not the real library; see README "Stand-ins".
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
