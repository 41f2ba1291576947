// Stand-in for Google Play Billing's BillingResult (obfuscated name d_2): a response code and its
// debug message. Not the real library; see README "Stand-ins".
package com.android.billingclient.api;

public class d_2 {
    private final int code;
    private final String message;

    public d_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** response code: 0 OK, 1 user cancelled, 4 item unavailable, 8 item not owned, -1 disconnected ... */
    public int b() {
        return code;
    }

    /** debug message */
    public String a() {
        return message;
    }
}
