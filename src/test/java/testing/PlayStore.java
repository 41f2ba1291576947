/*
 * Keeps, in static fields, the Play Store state that tests see: a product catalogue, the owned
 * purchases, the purchase the next billing flow ends with, and the code that connections end with.
 * Tests fill this state through the static helpers and clear it with reset. ShadowBuilder makes
 * BillingClient.Builder.build return a Client, which reads and changes the same static state and
 * posts every listener call to the main looper, so a test sees a result only after idling that
 * looper. A connection must succeed before queries and flows return OK. A successful flow moves
 * its purchase into owned, consuming takes it out, and acknowledging swaps it for an acknowledged
 * copy.
 */
package testing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Play Store of the tests' device, a stand-in for the Play Store app that the billing library
 * binds to. Under Robolectric no such app exists, so the library's BillingClient.Builder hands out
 * a client of this store (ShadowBuilder, set in robolectric.properties). The products, the owned
 * purchases and the purchase a flow ends with are only what a test's own calls put here, so a
 * purchase flow ends unpaid (user cancelled) unless a test set a purchase. Results arrive on the
 * main looper, as the real client delivers them.
 */
public final class PlayStore {
    /**
     * Keyed by product id, so adding an id a second time replaces its details. typeOf looks
     * products up here to sort owned purchases into inapp or subs.
     */
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /**
     * Holds the purchases the store reports as owned, in the order they were added. Duplicates are
     * kept, and remove takes out only the first purchase with a matching token.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    /**
     * Used at most once: a flow for one of its products takes it and clears it. A flow for any
     * other product leaves it set.
     */
    private static Purchase nextPurchase;
    /**
     * startConnection reads this when it is called, not when its result is delivered, so
     * setSetupResult affects only attempts made after it.
     */
    private static int setupResult = BillingResponseCode.OK;

    private PlayStore() {
    }

    /** A product as Play lists it: a one-time offer, or a subscription's base plan. */
    public static void addProduct(String productId, String type, String title, String price) throws Exception {
        // This JSON object is left without its closing brace: the subs branch adds a billing
        // period and recurrence before closing it, and the one-time branch closes it at once. The
        // amount is always 1000000 micros in USD, whatever price text is given.
        String pricing = "{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":1000000,\"priceCurrencyCode\":\"USD\"";
        // Any type other than "subs" becomes a one-time product. A subscription gets a single base
        // plan "base" with one P1M pricing phase, and its offer token is "offer-" followed by the
        // product id.
        String offers = "subs".equals(type)
                ? "\"subscriptionOfferDetails\":[{\"basePlanId\":\"base\",\"offerIdToken\":\"offer-" + productId + "\",\"offerTags\":[],\"pricingPhases\":[" + pricing + ",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]"
                : "\"oneTimePurchaseOfferDetails\":" + pricing + "}";
        // ProductDetails is built by reflection through its non-public constructor that takes the
        // JSON text; getDeclaredConstructor throws NoSuchMethodException if the library has no
        // such constructor.
        Constructor<ProductDetails> parse = ProductDetails.class.getDeclaredConstructor(String.class);
        parse.setAccessible(true);
        // The id, type, title and price are inserted without escaping, so they must contain no
        // double quote or backslash or the JSON will not parse. The title fills both "title" and
        // "name".
        ProductDetails details = parse.newInstance("{\"productId\":\"" + productId + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"name\":\"" + title + "\"," + offers + "}");
        products.put(productId, details);
    }

    /** A paid purchase, not yet acknowledged, as Play gives it to the app. */
    public static Purchase purchase(String productId, String orderId, String token) throws Exception {
        // Built through Purchase's public constructor taking the JSON and a signature. The
        // purchase lists a single product, and typeOf reads only the first entry of getProducts.
        return new Purchase("{\"productId\":\"" + productId + "\",\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0,\"acknowledged\":false}", "");
    }

    /**
     * Nothing checks for duplicates, so adding the same purchase twice makes queryPurchasesAsync
     * report it twice.
     */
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
        // Returns a new list, so a test can hold it while the client keeps changing owned; the
        // Purchase objects inside are shared, not copied.
        return new ArrayList<>(owned);
    }

    /**
     * SdkTestCase.startSdk calls this before each test. Every field is static and would otherwise
     * carry one test's products and purchases into the next. Clients that were already built keep
     * their own ready flag.
     */
    public static void reset() {
        products.clear();
        owned.clear();
        nextPurchase = null;
        setupResult = BillingResponseCode.OK;
    }

    private static String typeOf(Purchase purchase) {
        // A purchase whose product was never added with addProduct counts as inapp, so only inapp
        // queries list it.
        ProductDetails details = products.get(purchase.getProducts().get(0));
        return details == null ? "inapp" : details.getProductType();
    }

    private static Purchase remove(String token) {
        // Searches linearly by token and removes only the first match. A null result is what makes
        // consume and acknowledge answer ITEM_NOT_OWNED.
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

    private static BillingResult result(int code) {
        // Any code other than OK gets the debug message "response code" followed by the number, so
        // code 3 gives "response code 3".
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(code == BillingResponseCode.OK ? "" : "response code " + code).build();
    }

    /** What BillingClient.newBuilder(context)...build() gives: a client of this store. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {
        /**
         * Robolectric injects the Builder being shadowed. setListener returns it so that the app's
         * builder chain continues.
         */
        @RealObject
        private BillingClient.Builder builder;
        /**
         * Kept for each builder and handed to the Client at build. It stays null if setListener is
         * never called, and then the Client has no listener to post flow results to.
         */
        private PurchasesUpdatedListener listener;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return builder;
        }

        @Implementation
        protected BillingClient build() {
            // Each build makes a new Client with its own ready flag, but every client shares the
            // store's static catalogue and purchases.
            return new Client(listener);
        }
    }

    /**
     * The library's client, talking to this store. The library keeps the values of its query
     * and flow params behind obfuscated accessors (zza, zzb, zzf of billing 5.1.0), which the
     * store reads as the Play Store app would read what the library sends it.
     */
    private static final class Client extends BillingClient {
        /**
         * Every result goes through this handler instead of running inline, so callers receive it
         * only once the main looper is idled, for example by SdkTestCase.idle.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener updatesListener;
        /**
         * Only a successful connection sets this, and endConnection clears it. It gates the
         * queries and launchBillingFlow; consumeAsync and acknowledgePurchase never check it.
         */
        private boolean ready;

        Client(PurchasesUpdatedListener updatesListener) {
            this.updatesListener = updatesListener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public int getConnectionState() {
            return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public void endConnection() {
            // Only clears the flag. A connection result already posted still runs afterwards, so
            // startConnection followed by endConnection before idling leaves the client ready.
            ready = false;
        }

        /** A failed attempt leaves the client as it was. */
        @Override
        public void startConnection(final BillingClientStateListener listener) {
            final int code = setupResult;
            main.post(() -> {
                // A failing retry never clears an earlier success. For example, a first attempt
                // with OK and a second with any other code leaves the client ready, while the
                // second listener still receives the failure code.
                ready = ready || code == BillingResponseCode.OK;
                listener.onBillingSetupFinished(result(code));
            });
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
            final List<ProductDetails> found = new ArrayList<>();
            // Each element of params.zza() is cast to QueryProductDetailsParams.Product. Its zza()
            // is looked up in products, and its zzb() must equal the stored product type.
            for (Object item : params.zza()) {
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) item;
                ProductDetails details = products.get(product.zza());
                // A product that is not in the catalogue, or is asked for under the wrong type, is
                // left out without failing the query. So a query for unknown ids alone returns OK
                // with an empty list.
                if (details != null && details.getProductType().equals(product.zzb())) {
                    found.add(details);
                }
            }
            final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
            // When the client is disconnected, the matches are dropped and the listener receives
            // SERVICE_DISCONNECTED with a new empty list.
            main.post(() -> listener.onProductDetailsResponse(result(code), code == BillingResponseCode.OK ? found : new ArrayList<>()));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
            final List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : owned) {
                // The list is built now, at call time, so purchases added or removed before the
                // looper runs do not change what this call reports.
                if (typeOf(purchase).equals(params.zza())) {
                    found.add(purchase);
                }
            }
            final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
            // Unlike queryProductDetailsAsync, the matching purchases are passed on even when the
            // code is SERVICE_DISCONNECTED.
            main.post(() -> listener.onQueryPurchasesResponse(result(code), found));
        }

        /** Ends with the test's purchase for this product, or cancelled. */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) {
                // Returned directly: nothing is posted to the purchases listener in this case.
                return result(BillingResponseCode.SERVICE_DISCONNECTED);
            }
            List<?> flowProducts = params.zzf();
            // Only the first product of the flow counts, so a flow for several products is matched
            // on that one alone.
            String productId = flowProducts.isEmpty() ? "" : ((BillingFlowParams.ProductDetailsParams) flowProducts.get(0)).zza().getProductId();
            final Purchase purchase = nextPurchase;
            // If the set purchase does not list this product, it stays set for a later flow, and
            // this flow ends USER_CANCELED with a null list. For example, a purchase set for
            // "gold" and a flow for "silver" ends cancelled, with "gold" still waiting.
            if (purchase != null && purchase.getProducts().contains(productId)) {
                nextPurchase = null;
                // Added to owned before the listener runs, so any queryPurchasesAsync made from
                // now on, including one made inside onPurchasesUpdated, already lists it.
                owned.add(purchase);
                final List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                main.post(() -> updatesListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
            } else {
                main.post(() -> updatesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            }
            // OK here only means that the flow started. The outcome arrives later through
            // onPurchasesUpdated.
            return result(BillingResponseCode.OK);
        }

        /** Removes the owned purchase with this token. */
        @Override
        public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
            final String token = params.getPurchaseToken();
            // The purchase leaves owned at once. A token that is not owned, including one that was
            // already consumed, gets ITEM_NOT_OWNED, and the token is passed back either way.
            final int code = remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            main.post(() -> listener.onConsumeResponse(result(code), token));
        }

        /** Marks the owned purchase with this token acknowledged. */
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
            // Removing and then re-adding puts the acknowledged copy at the end of owned, so
            // acknowledging changes the order that queries return. Acknowledging a purchase that
            // is already acknowledged succeeds again.
            Purchase purchase = remove(params.getPurchaseToken());
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            if (purchase != null) {
                try {
                    // The copy is rebuilt from the original JSON with "acknowledged" set to true
                    // and keeps the signature. If the JSON or the constructor throws, the code is
                    // ERROR and the purchase has already left owned.
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.add(new Purchase(json.toString(), purchase.getSignature()));
                    code = BillingResponseCode.OK;
                } catch (Exception e) {
                    code = BillingResponseCode.ERROR;
                }
            }
            // code is reassigned above, so it is copied into this final local for the lambda to
            // capture.
            final int resultCode = code;
            main.post(() -> listener.onAcknowledgePurchaseResponse(result(resultCode)));
        }

        // The SDK calls none of these.
        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Throwing makes the test fail at once on any call the store does not answer, instead
            // of leaving a listener waiting forever.
            throw new UnsupportedOperationException();
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            throw new UnsupportedOperationException();
        }
    }
}
