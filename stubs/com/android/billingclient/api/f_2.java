// Stand-in for Google Play Billing's QueryProductDetailsParams (obfuscated name f_2) and its
// Product (f_2.b_2). Not the real library; see README "Stand-ins".
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    final List<b_2> products;

    private f_2(List<b_2> products) {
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

        public f_2 a() {
            return new f_2(products);
        }
    }

    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private String productId;
            private String productType;

            public a b(String productId) {
                this.productId = productId;
                return this;
            }

            public a c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
