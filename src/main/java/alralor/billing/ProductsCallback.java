/*
 * The single-method callback for product query results, used by both the Play and the Huawei
 * paths.
 */
package alralor.billing;

import java.util.List;

/**
 * Answers a product query with the products as PurchaseUtils converts them, or null.
 */
public interface ProductsCallback {
    void onResult(List products);
}
