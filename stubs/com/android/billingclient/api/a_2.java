// Stand-in for Google Play Billing's BillingClient (obfuscated name a_2). Not the real library; see
// README "Stand-ins". It talks to a local PlayStore instead of the Play Store app: the products,
// the owned purchases and the purchase a flow ends with are only what a test's own calls put there,
// so a purchase flow ends unpaid (user cancelled) unless a test set a purchase. Results arrive on
// the main looper, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final d.j_2 updatesListener;
    private boolean ready;

    private a_2(d.j_2 updatesListener) {
        this.updatesListener = updatesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    public static class Builder {
        private d.j_2 listener;

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        /** setListener */
        public Builder c(d.j_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    private static d_2 result(int code) {
        return new d_2(code, code == 0 ? "" : "response code " + code);
    }

    /** isReady */
    public boolean d() {
        return ready;
    }

    /** endConnection */
    public void c() {
        ready = false;
    }

    /** startConnection: a failed attempt leaves the client as it was */
    public void i(final d.c_2 listener) {
        final int code = PlayStore.setupResult;
        main.post(() -> {
            ready = ready || code == 0;
            listener.a(result(code));
        });
    }

    /** queryProductDetailsAsync */
    public void g(f_2 params, final d.g listener) {
        final List<e_2> found = new ArrayList<>();
        for (f_2.b_2 product : params.products) {
            e_2 details = PlayStore.products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        final int code = ready ? 0 : -1;
        main.post(() -> listener.a(result(code), code == 0 ? found : new ArrayList()));
    }

    /** queryPurchasesAsync */
    public void h(d.k_2 params, final d.i_2 listener) {
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (PlayStore.typeOf(purchase).equals(params.productType)) {
                owned.add(purchase);
            }
        }
        final int code = ready ? 0 : -1;
        main.post(() -> listener.a(result(code), owned));
    }

    /** launchBillingFlow: ends with the test's purchase for this product, or cancelled */
    public d_2 e(Activity activity, c_2 params) {
        if (!ready) {
            return result(-1);
        }
        String productId = params.products.isEmpty() ? "" : params.products.get(0).productDetails.getProductId();
        final Purchase purchase = PlayStore.nextPurchase;
        if (purchase != null && purchase.d().contains(productId)) {
            PlayStore.nextPurchase = null;
            PlayStore.owned.add(purchase);
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            main.post(() -> updatesListener.a(result(0), purchases));
        } else {
            main.post(() -> updatesListener.a(result(1), null));
        }
        return result(0);
    }

    /** consumeAsync: removes the owned purchase with this token */
    public void b(d.d_2 params, final d.e_2 listener) {
        final String token = params.purchaseToken;
        final int code = PlayStore.remove(token) != null ? 0 : 8;
        main.post(() -> listener.a(result(code), token));
    }

    /** acknowledgePurchase: marks the owned purchase with this token acknowledged */
    public void a(d.a_2 params, final d.b_2 listener) {
        Purchase purchase = PlayStore.remove(params.purchaseToken);
        int code = 8;
        if (purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                json.put("acknowledged", true);
                PlayStore.owned.add(new Purchase(json.toString()));
                code = 0;
            } catch (JSONException e) {
                code = 6;
            }
        }
        final int resultCode = code;
        main.post(() -> listener.a(result(resultCode)));
    }

    /** The store this client talks to; only tests fill it. */
    public static final class PlayStore {
        static final Map<String, e_2> products = new LinkedHashMap<>();
        static final List<Purchase> owned = new ArrayList<>();
        static Purchase nextPurchase;
        static int setupResult = 0;

        private PlayStore() {
        }

        public static void addProduct(e_2 details) {
            products.put(details.getProductId(), details);
        }

        public static void addOwnedPurchase(Purchase purchase) {
            owned.add(purchase);
        }

        /** the purchase the next flow for its product ends with */
        public static void setNextPurchase(Purchase purchase) {
            nextPurchase = purchase;
        }

        /** the code that the next connections end with */
        public static void setSetupResult(int code) {
            setupResult = code;
        }

        public static List<Purchase> getOwnedPurchases() {
            return new ArrayList<>(owned);
        }

        public static void reset() {
            products.clear();
            owned.clear();
            nextPurchase = null;
            setupResult = 0;
        }

        static String typeOf(Purchase purchase) {
            e_2 details = products.get(purchase.d().get(0));
            return details == null ? "inapp" : details.getProductType();
        }

        static Purchase remove(String token) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();
                if (purchase.getPurchaseToken().equals(token)) {
                    it.remove();
                    return purchase;
                }
            }
            return null;
        }
    }
}
