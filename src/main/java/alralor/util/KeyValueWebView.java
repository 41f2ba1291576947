/*
 * Web view built for a KeyValueToastTask; on page init it hands the page a JSON object holding the
 * task's key and param through setPageData.
 */
package alralor.util;

import android.content.Context;

import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;

class KeyValueWebView extends PnWebView {
    KeyValueWebView(KeyValueToastTask toastTask, Context context) {
        super(context);
        this.toastTask = toastTask;
    }

    @Override
    public void onPageInit() {
        JSONObject jsonObject = new JSONObject();
        String jsonStr = "";

        // If building the JSON fails, the page receives an empty string instead.
        try {
            jsonObject.put("key", this.toastTask.key);
            jsonObject.put("param", this.toastTask.param);
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PnLog.debug("AlraLor PnMessage", "jsonStr to js: " + jsonStr);
        this.setPageData(jsonStr);
    }

    final KeyValueToastTask toastTask;
}
