/*
 * Runs on BackgroundTasks to show the toast page in a web view whose page data comes from a key
 * and a param.
 */
package alralor.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import web.JsBridge;
import alralor.app.PnApplication;

/**
 * Builds a new web view for every call, as showWebToast does, and stores it in the shared view,
 * replacing any earlier one.
 */
class KeyValueToastTask implements Runnable {
    KeyValueToastTask(String key, String param) {
        this.key = key;
        this.param = param;
    }

    public void run() {
        // Passing this task lets the view's onPageInit read key and param.
        MessageUtil.webView = new KeyValueWebView(this, PnApplication.application);
        final JsBridge jsBridge = new JsBridge(MessageUtil.webView, null);
        // Exposes the bridge to the page's JavaScript under the name AlraLorNative before the page
        // is loaded.
        MessageUtil.webView.addJavascriptInterface(jsBridge, "AlraLorNative");
        MessageUtil.webView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/toast.html");
        // The client only logs page completion and is attached after loadUrl.
        MessageUtil.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                PnLog.debug("AlraLor PnMessage", "onPageFinished：url: " + url);
            }
        });
        PnLog.debug("AlraLor PnMessage", "mPnWebView != null ,onPageFinished：url: " + MessageUtil.webView.getOriginalUrl());
    }

    final String key;
    final String param;
}
