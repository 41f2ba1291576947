// Stand-in for an internal, obfuscated helper of Google's ads library (com.google.android.gms
// .internal.ads.be), which is not served. Not the real library; see README "Stand-ins". a(...)
// takes the pending IAP listener and hands it back unchanged.
package com.google.android.gms.internal.ads;

public class be {

    public static Object a(Object listener) {
        return listener;
    }
}
