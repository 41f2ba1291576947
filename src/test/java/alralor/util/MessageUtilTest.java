/*
 * Tests MessageUtil and ClipboardUtil. Web toasts load toast.html into one static WebView and
 * carry their JSON as its page data. That page's bridge can raise a native toast. Plain toasts
 * choose their duration and layout by text length, and the clipboard returns what was written.
 */
package alralor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.pn.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testing.SdkTestCase;
import web.JsBridge;

public class MessageUtilTest extends SdkTestCase {

    public static JSONObject toastPageData() throws Exception {
        // Asserts the shared toast WebView loaded toast.html, then returns the page data its
        // AlraLorNative bridge holds.
        assertEquals("file:///android_asset/alralor/ui/assets/html/pages/toast.html", shadowOf(MessageUtil.webView).getLastLoadedUrl());
        return new JSONObject(((JsBridge) shadowOf(MessageUtil.webView).getJavascriptInterface("AlraLorNative")).getPageData());
    }

    @Test
    public void webToastsCarryTheirJsonToThePageWhichShowsItsText() throws Exception {
        // Clearing the static view makes the first toast create a new WebView.
        MessageUtil.webView = null;
        MessageUtil.showKeyValueWebToast("ERROR_INFO", "05");
        idle();
        JSONObject keyValue = toastPageData();
        assertEquals("ERROR_INFO", keyValue.getString("key"));
        assertEquals("05", keyValue.getString("param"));

        MessageUtil.showWebToast("BYE");
        idle();
        // A plain web toast carries only a "msg" entry.
        assertEquals("{\"msg\":\"BYE\"}", toastPageData().toString());
        ((JsBridge) shadowOf(MessageUtil.webView).getJavascriptInterface("AlraLorNative")).showToast("See you soon!");
        idle();
        assertEquals("See you soon!", ShadowToast.getTextOfLatestToast());
        // a key and param after a toast view exists reach a page too
        MessageUtil.showKeyValueWebToast("ERROR_INFO_RETRY", "06");
        idle();
        // The existing view now holds the newer param instead of the earlier one.
        assertEquals("06", toastPageData().getString("param"));
    }

    @Test
    public void shortTextIsAShortToastAndLongTextUsesTheWideLayout() {
        MessageUtil.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // "Saved" (5 characters) gets LENGTH_SHORT, while this 53-character text gets LENGTH_LONG
        // and a custom view whose pn_toast_text holds the full text.
        String text = "A long message that needs more than thirty characters";
        MessageUtil.showToast(text);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(text, ((TextView) toast.getView().findViewById(R.id.pn_toast_text)).getText().toString());
    }

    @Test
    public void theClipboardGivesBackWhatWasWrittenOrNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> read = new ArrayList<>();
        // Reading an empty clipboard gives "" rather than nothing; reads and writes finish only
        // after idle, so each call is followed by one.
        ClipboardUtil.getClipboardText(activity, read::add);
        idle();
        ClipboardUtil.setClipboardText(activity, "invite-42");
        idle();
        ClipboardUtil.getClipboardText(activity, read::add);
        idle();
        assertEquals(List.of("", "invite-42"), read);
    }
}
