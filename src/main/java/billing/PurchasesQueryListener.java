package billing;

import alralor.billing.UnconsumedPurchasesCallback;

/**
 * The name PnApi uses for BillingManager's unconsumed-purchases callback.
 */
public interface PurchasesQueryListener extends UnconsumedPurchasesCallback {
}
