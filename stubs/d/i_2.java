// Stand-in for Google Play Billing's PurchasesResponseListener (obfuscated name d.i_2). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface i_2 {
    void a(d_2 billingResult, List purchases);
}
