// Stand-in for Google Play Billing's BillingFlowParams (obfuscated name c_2) and its
// ProductDetailsParams (c_2.b_2). Not the real library; see README "Stand-ins".
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private final List<b_2> products = new ArrayList<>();

        public a b(List products) {
            for (Object product : products) {
                this.products.add((b_2) product);
            }
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    public static class b_2 {
        final e_2 productDetails;
        final String offerToken;

        private b_2(e_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private e_2 productDetails;
            private String offerToken;

            public a c(e_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public a b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
