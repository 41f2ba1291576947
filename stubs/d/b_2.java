// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (obfuscated name d.b_2). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

public interface b_2 {
    void a(d_2 billingResult);
}
