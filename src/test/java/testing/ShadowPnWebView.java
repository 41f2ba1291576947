/*
 * Shadows android.webkit.WebView on top of Robolectric's ShadowWebView. Each view that loads a url
 * is added to a static list, which lastWithPage searches newest first and reset clears.
 * canGoBackOrForward reads the parent shadow's private historyIndex by reflection.
 */
package testing;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's web view with three additions for tests: it answers canGoBackOrForward from its
 * history, it keeps every web view that loaded a url, so a test can act as that page, and it
 * keeps whether content debugging was switched on.
 */
@Implements(WebView.class)
public class ShadowPnWebView extends ShadowWebView {
    private static final List<WebView> LOADED = new ArrayList<>();
    /** What the last WebView.setWebContentsDebuggingEnabled call set. */
    public static boolean contentsDebugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        contentsDebugging = enabled;
    }

    @Implementation
    protected boolean canGoBackOrForward(int steps) throws Exception {
        Field index = ShadowWebView.class.getDeclaredField("historyIndex");
        index.setAccessible(true);
        // True when the current index plus steps stays at or above 0, so index 2 with steps -3
        // gives false. Any positive step answers true.
        return index.getInt(this) + steps >= 0;
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Added after super, so the parent shadow has already recorded the url. A view that loads
        // twice is listed twice.
        LOADED.add((WebView) realView);
    }

    /** The last web view that loaded a url ending with the page's name, or null. */
    public static WebView lastWithPage(String page) {
        for (int i = LOADED.size() - 1; i >= 0; i--) {
            // Uses the view's latest url, so a view that has since loaded another page no longer
            // matches its earlier one.
            String url = org.robolectric.Shadows.shadowOf(LOADED.get(i)).getLastLoadedUrl();
            if (url != null && url.endsWith(page)) {
                return LOADED.get(i);
            }
        }
        return null;
    }

    public static void reset() {
        LOADED.clear();
        contentsDebugging = false;
    }
}
