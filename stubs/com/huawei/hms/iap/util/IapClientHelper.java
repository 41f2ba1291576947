// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent intent) {
        return intent.getIntExtra("returnCode", -1);
    }

    public static String parseCarrierIdFromIntent(Intent intent) {
        return intent.getStringExtra("carrierId");
    }
}
