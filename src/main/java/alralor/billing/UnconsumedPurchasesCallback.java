/*
 * The callback for BillingManager.queryUnconsumedPurchases. PaymentFlow scans the list to recover
 * a purchase that was never delivered.
 */
package alralor.billing;

import java.util.List;

/**
 * Answers queryUnconsumedPurchases with the purchases not yet consumed or acknowledged, or null.
 */
public interface UnconsumedPurchasesCallback {
    void onResult(List purchases);
}
