package alralor.billing;

import com.android.billingclient.api.e_2;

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
        if (productDetails == null) {
            return products;
        }
        for (Object item : productDetails) {
            e_2 details = (e_2) item;
            JSONObject product = new JSONObject();
            try {
                product.put("productId", details.getProductId());
                product.put("type", details.getProductType());
                product.put("title", details.getTitle());
                product.put("price", details.getPrice());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            products.add(product);
        }
        return products;
    }
}
