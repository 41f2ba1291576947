// Stand-in for the TapDB analytics SDK, which is not served; its server is not rebuilt here. Not
// the real library; see README "Stand-ins". Once initialised it keeps the current user and the
// charges it is given.
package com.tapdb.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapDB {
    private static String clientId;
    private static String userId;
    private static final List<String> charges = new ArrayList<>();

    /**
     * The context and channel arguments are dropped here; the real TapDB tags the data it reports
     * with that channel.
     */
    public static void init(Context context, String id, String channel) {
        clientId = id;
    }

    public static void setUser(String id) {
        if (clientId != null) {
            userId = id;
        }
    }

    public static void clearUser() {
        userId = null;
    }

    public static void onChargeSuccess(String orderId, String product, long amount, String currencyType, String payment) {
        if (clientId != null) {
            charges.add(orderId + " " + product + " " + amount + " " + currencyType + " " + payment);
        }
    }

    public static String getUser() {
        return userId;
    }

    public static List<String> getCharges() {
        return charges;
    }
}
