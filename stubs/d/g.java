// Stand-in for Google Play Billing's ProductDetailsResponseListener (obfuscated name d.g). Not the real library; see README "Stand-ins".
package d;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface g {
    void a(d_2 billingResult, List productDetails);
}
