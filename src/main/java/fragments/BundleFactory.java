/*
 * Every factory starts from page(name), which stores the asset url PAGES + name + ".html" under
 * "url", then adds its own keys. Maps are copied into a HashMap and stored as Serializable, and
 * null maps are left out. toJson then turns the finished bundle, key by key, into the JSONObject
 * that BaseFragment gives the page.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the "bundle" of a PnMainActivity page. Every bundle names in "url" the asset page its
 * type opens (or the caller's own url) and carries the values the caller passed; the page gets the
 * whole bundle as its page data.
 */
public abstract class BundleFactory {
    /**
     * Base of every asset page url. For example, the name "payment" gives PAGES + "payment.html".
     */
    public static final String PAGES = "file:///android_asset/alralor/ui/assets/html/pages/";

    private static Bundle page(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("url", PAGES + name + ".html");
        return bundle;
    }

    /**
     * A Bundle can hold the map only as Serializable, hence the HashMap copy; later changes to the
     * caller's map do not reach the bundle. A null map leaves the key absent, so the page sees no
     * such field.
     */
    private static void putMap(Bundle bundle, String key, Map map) {
        if (map != null) {
            bundle.putSerializable(key, new HashMap(map));
        }
    }

    public static Bundle createLoginBundle(String type, String isFast, String defaultPlayerName, String loginTimeout) {
        Bundle bundle = page("login");
        bundle.putString("type", type);
        bundle.putString("isFast", isFast);
        bundle.putString("defaultPlayerName", defaultPlayerName);
        bundle.putString("loginTimeout", loginTimeout);
        return bundle;
    }

    public static Bundle createReviewBundle(String genre, String intro, String confirm, Map rate) {
        Bundle bundle = page("appreview");
        bundle.putString("genre", genre);
        bundle.putString("intro", intro);
        bundle.putString("confirm", confirm);
        putMap(bundle, "rate", rate);
        return bundle;
    }

    /** The caller's url when it gives one, otherwise the asset page of the type. */
    public static Bundle createPageBundle(String type, String screenOrientation, String url, String title, Map params) {
        // Locale.ROOT keeps the lowercasing the same in every device language; a type of "Shop"
        // loads "shop.html". String.valueOf turns a null type into "null", giving "null.html"
        // unless a url is passed.
        Bundle bundle = page(String.valueOf(type).toLowerCase(Locale.ROOT));
        // A null or empty url keeps the asset page; any other url replaces it, and "type" is
        // stored either way.
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        bundle.putString("type", type);
        bundle.putString("screenOrientation", screenOrientation);
        bundle.putString("title", title);
        putMap(bundle, "params", params);
        return bundle;
    }

    public static Bundle createNavigateBundle(String type, String group, Map callback) {
        // Same type-to-page mapping as createPageBundle, but with no way to override the url.
        Bundle bundle = page(String.valueOf(type).toLowerCase(Locale.ROOT));
        bundle.putString("type", type);
        bundle.putString("group", group);
        putMap(bundle, "callback", callback);
        return bundle;
    }

    public static Bundle createPaymentBundle(String cpid, String productid, String nonce, Map forms) {
        Bundle bundle = page("payment");
        bundle.putString("cpid", cpid);
        bundle.putString("productid", productid);
        bundle.putString("nonce", nonce);
        putMap(bundle, "forms", forms);
        return bundle;
    }

    /** The anti-addiction page with the state it reported and no close button. */
    public static Bundle createAntiAddictionBundle(String state) {
        Bundle bundle = page("antiaddiction");
        bundle.putString("state", state);
        // BaseFragment reads hiddenClose to hide the activity's close button while this page is
        // shown.
        bundle.putBoolean("hiddenClose", true);
        return bundle;
    }

    public static Bundle createDefault() {
        // The login page with no other keys, so every login value reads as absent on the page.
        return page("login");
    }

    public static Bundle fromEmailLogin(Intent intent) {
        Bundle bundle = page("emaillogin");
        // Only the "extra" string is carried over; a missing extra is stored as null.
        bundle.putString("extra", intent.getStringExtra("extra"));
        return bundle;
    }

    /** the SMS login page */
    public static Bundle fromLogin(Intent intent) {
        Bundle bundle = page("smslogin");
        bundle.putString("extra", intent.getStringExtra("extra"));
        return bundle;
    }

    public static Bundle fromPermission(Intent intent) {
        Bundle bundle = page("permission");
        // Missing extras become null for the names and for "extra", and false for isNecessary.
        bundle.putStringArray("permissionsName", intent.getStringArrayExtra("permissionsName"));
        bundle.putBoolean("isNecessary", intent.getBooleanExtra("isNecessary", false));
        bundle.putString("extra", intent.getStringExtra("extra"));
        return bundle;
    }

    /** The bundle as the JSON page data of its page. */
    public static JSONObject toJson(Bundle bundle) {
        // JSONObject.wrap converts nested values: the stored HashMaps become JSON objects, string
        // arrays become JSON arrays, and null becomes JSONObject.NULL.
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
