/*
 * Converts Play product details for the caller. PaymentFlow later reads productId and type back
 * from these objects to decide how to finish a purchase.
 */
package alralor.billing;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's product details as the JSON objects that go back to the caller and the page:
 * productId, type, title and price.
 */
public abstract class PurchaseUtils {

    public static List convertProductDetails(List productDetails) {
        List products = new ArrayList();
        // Null input gives an empty list, never null.
        if (productDetails == null) {
            return products;
        }
        for (Object item : productDetails) {
            ProductDetails details = (ProductDetails) item;
            JSONObject product = new JSONObject();
            try {
                product.put("productId", details.getProductId());
                product.put("type", details.getProductType());
                product.put("title", details.getTitle());
                product.put("price", priceOf(details));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            products.add(product);
        }
        return products;
    }

    /** The one-time offer's price, or the first phase of a subscription's first offer. */
    private static String priceOf(ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // No offers, or a first offer with no pricing phases, gives an empty price.
        if (offers == null || offers.isEmpty() || offers.get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
            return "";
        }
        // The first phase can be a trial or introductory price rather than the recurring one.
        return offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
