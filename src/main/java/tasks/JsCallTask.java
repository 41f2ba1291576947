/*
 * A Runnable, so it can be posted to the main thread. run strips one leading "javascript:" prefix,
 * because evaluateJavascript takes bare script, and discards the result. A null web view makes it
 * do nothing.
 */
package tasks;

import com.pn.sdk.wrappWebview.PnWebView;

/**
 * Runs a "javascript:" script in the page of a web view.
 */
public class JsCallTask implements Runnable {
    private final PnWebView webView;
    private final String script;

    public JsCallTask(PnWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        if (webView != null) {
            webView.evaluateJavascript(script.replaceFirst("^javascript:", ""), null);
        }
    }
}
