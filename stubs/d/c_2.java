// Stand-in for Google Play Billing's BillingClientStateListener (obfuscated name d.c_2). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

public interface c_2 {
    /** setup finished */
    void a(d_2 billingResult);

    void onBillingServiceDisconnected();
}
