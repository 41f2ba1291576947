/*
 * BillingManager's channel back to PaymentFlow, which turns each event into delivery, consumption
 * or the failure broadcast.
 */
package alralor.billing;

import com.android.billingclient.api.Purchase;

/**
 * What BillingManager reports to the payment flow it works for.
 */
public interface PurchaseCallback {
    /** A paid purchase; null when a successful update held none. */
    void onPurchased(Purchase purchase);

    void onBillingError(int code);

    void onConnectionChanged(boolean connected);

    void onConsumeFinished(String purchaseToken, int code);

    void onPurchaseFlowStarted();
}
