package com.pn.sdk.wrappWebview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import alralor.util.PnLog;

import java.util.List;

public class PnWebView extends WebView {
    public PnWebView(Context context) {
        super(context);
        setupWebView();
    }

    private final String logTag = "AlraLor PnWebView";

    protected final String jsonPrefix = "jsonStr to js: ";

    /**
     * onPageInit does not run here: a subclass's fields are not set yet while this constructor
     * runs. The page asks for its data through the bridge, which runs onPageInit then. Content
     * debugging, which holds for every WebView in the process, is on only in a debuggable app.
     */
    private void setupWebView() {
        this.getSettings().setJavaScriptEnabled(true);
        //全开
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);

        // The host layout shows through until the page paints.
        this.setBackgroundColor(Color.TRANSPARENT);

        //开启webpage调试
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        PnLog.debug(logTag, "onScrollChanged");
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    // support js interface.
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    /**
     * Logs only when the list is non-null; an empty list is still logged.
     */
    public void logProductDetails(List productDetailsList) {
        if (productDetailsList != null) {
            PnLog.debug(logTag, "productDetailsList: " + productDetailsList);
        }
    }

    public void logSkuDetails(List skuDetailsList) {
        if (skuDetailsList != null) {
            PnLog.debug(logTag, "skuDetailsList: " + skuDetailsList);
        }
    }

    /**
     * Starts as an empty JSON object. setPageData stores whatever string it is given, unchecked.
     */
    private String pageData = "{}";

    public String getPageData() {
        return pageData;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void setPageData(String jsonStr) {
        this.pageData = jsonStr;
    }

    public void onPageInit() {
    }
}
