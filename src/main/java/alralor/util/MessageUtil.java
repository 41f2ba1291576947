/*
 * Shows messages as native toasts or as a web page toast, all built on the application context.
 * showToast picks the style by length. Text over 30 characters gets a custom bottom layout shown
 * long, and shorter text gets a centered plain toast shown short; both shift left by half the
 * stored safe inset. Each native path falls back to a simpler toast on any exception. The web
 * variants post a task to BackgroundTasks that builds a fresh PnWebView on the toast page, stores
 * it in the shared webView field and supplies the page data from onPageInit.
 */
package alralor.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

import web.BackgroundTasks;
import web.JsBridge;
import alralor.app.PnApplication;

public abstract class MessageUtil {
    /**
     * Shared with KeyValueToastTask. It and showWebToast replace it on every call.
     */
    static PnWebView webView = null;
    /**
     * Reads the stored safeInsetLeft and halves it with integer division, so 81 becomes 40;
     * callers negate it into the x offset. If the read throws, the result is 0.
     */
    private static int getSafeInsetLeft(){
        int safeInsetLeft=0;
        try{
            safeInsetLeft = LocalStore.get("safeInsetLeft", 0);
            PnLog.debug("AlraLor PnMessage", "获取刘海高度："+safeInsetLeft);
            safeInsetLeft /=2;
            PnLog.debug("AlraLor PnMessage", "x偏移："+safeInsetLeft);
        }catch (Exception e){
            PnLog.error("AlraLor PnMessage", "获取刘海高度发生异常：");
            e.printStackTrace();
        }
        return safeInsetLeft;
    }

    private static void showCustomToast(String message) {
        try {
            Toast toast= new Toast(PnApplication.application);
            // Pinned to the bottom center, 100 pixels up and moved left by half the inset.
            toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0-getSafeInsetLeft(), 100);
            View view = LayoutInflater.from(PnApplication.application).inflate(R.layout.pn_toast, null);
            TextView msgTv = view.findViewById(R.id.pn_toast_text);
            msgTv.setText(message);
            ViewGroup.LayoutParams layoutParams = msgTv.getLayoutParams();
            DisplayMetrics dm = PnApplication.application.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // The text view is forced to 70 percent of the screen width, for example 756 pixels on
            // a 1080-pixel-wide screen.
            int reSetWidth = (int)(screenWidth*0.7);
            layoutParams.width = reSetWidth;

            msgTv.setLayoutParams(layoutParams);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }catch (Exception e){
            PnLog.error("AlraLor PnMessage", "自定义ToastView发生异常，使用默认Toast");
            e.printStackTrace();
            // If the custom layout fails, the message still shows, as a centered long toast.
            showToastWithDuration(message, Toast.LENGTH_LONG);
        }
    }

    public static void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Length counts chars: 30 or fewer use the short centered toast, and 31 or more use the
        // wide custom one.
        if(message.length()>30){
             showCustomToast(message);
        }else{
            showToastWithDuration(message,Toast.LENGTH_SHORT);
        }

    }
    public static void showToastWithDuration(String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            Toast toast= new Toast(PnApplication.application);
            toast.setGravity( Gravity.CENTER, 0-getSafeInsetLeft(), 0);
            toast.setText(message);
            toast.setDuration(duration);
            toast.show();
        }catch (Exception e){
            // Toast.makeText keeps the system's default placement, so the inset offset is lost on
            // this path.
            PnLog.error("AlraLor PnMessage", "自定义Toast发生异常，使用默认Toast");
            e.printStackTrace();
            Toast.makeText(PnApplication.application, message, duration).show();
        }
    }

    public static void showWebToast(String message){
        BackgroundTasks.post(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the shared webView, so only the latest web toast stays
                // referenced there.
                webView = new PnWebView(PnApplication.application){
                    @Override
                    public void onPageInit() {
                        JSONObject jsonObject = new JSONObject();
                        String jsonStr = "";
                        try {
                            // The page receives the message as {"msg": message}, or an empty
                            // string if the JSON cannot be built.
                            jsonObject.put("msg", message);
                            jsonStr = jsonObject.toString();
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        PnLog.debug("AlraLor PnMessage", "jsonStr to js: "+jsonStr);
                        setPageData(jsonStr);
                    }

                };
                final JsBridge jsBridge = new JsBridge(webView, null);
                // The bridge is added before loadUrl, and the client, which only logs page
                // completion, is set after it.
                webView.addJavascriptInterface(jsBridge, "AlraLorNative");
                webView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/toast.html");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        PnLog.debug("AlraLor PnMessage", "onPageFinished：url: "+url);
                    }
                });
                PnLog.debug("AlraLor PnMessage", "mPnWebView != null ,onPageFinished：url: "+webView.getOriginalUrl());
            }
        });
    }

    /**
     * Runs KeyValueToastTask on BackgroundTasks. That task builds a new shared web view for the key
     * and param.
     */
    public static void showKeyValueWebToast(String key, String param) {
        BackgroundTasks.post(new KeyValueToastTask(key, param));
    }
}
