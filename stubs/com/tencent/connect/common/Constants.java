// Stand-in for the Tencent QQ open SDK, which is not served; a sign-in service is not rebuilt here.
// Not the real library; see README "Stand-ins".
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "KEY_QRCODE";
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "KEY_ENABLE_SHOW_DOWNLOAD_URL";
    public static final int REQUEST_LOGIN = 11101;
}
