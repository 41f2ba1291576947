// Stand-in for Huawei HMS Core, which is not served; its account and payment services are not
// rebuilt here. Not the real library; see README "Stand-ins".
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String productName;
    private final String price;

    public ProductInfo(String productId, int priceType, String productName, String price) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
