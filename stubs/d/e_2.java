// Stand-in for Google Play Billing's ConsumeResponseListener (obfuscated name d.e_2). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

public interface e_2 {
    void a(d_2 billingResult, String purchaseToken);
}
