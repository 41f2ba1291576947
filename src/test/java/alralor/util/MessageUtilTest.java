package alralor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import testing.SdkTestCase;
import web.JsBridge;

public class MessageUtilTest extends SdkTestCase {

    public static JSONObject toastPageData() throws Exception {
        assertEquals("file:///android_asset/alralor/ui/assets/html/pages/toast.html", shadowOf(MessageUtil.webView).getLastLoadedUrl());
        return new JSONObject(((JsBridge) shadowOf(MessageUtil.webView).getJavascriptInterface("AlraLorNative")).getPageData());
    }

    @Test
    public void webToastsCarryTheirJsonToThePage() throws Exception {
        MessageUtil.webView = null;
        MessageUtil.showKeyValueWebToast("ERROR_INFO", "05");
        idle();
        JSONObject keyValue = toastPageData();
        assertEquals("ERROR_INFO", keyValue.getString("key"));
        assertEquals("05", keyValue.getString("param"));

        MessageUtil.showWebToast("BYE");
        idle();
        assertEquals("{\"msg\":\"BYE\"}", toastPageData().toString());
    }
}
