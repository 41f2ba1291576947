// Stand-in for Google Play Billing's PurchasesUpdatedListener (obfuscated name d.j_2). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface j_2 {
    void a(d_2 billingResult, List purchases);
}
