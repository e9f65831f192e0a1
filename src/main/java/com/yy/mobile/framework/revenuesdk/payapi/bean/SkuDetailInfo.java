/*
 * Pairs a store product id with its price, kept as the store's text rather than as a number;
 * toString prints both for logs.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A product as the store describes it.
 */
public class SkuDetailInfo {
    public String productId;
    public String price;

    public SkuDetailInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    @Override
    public String toString() {
        return "SkuDetailInfo{productId=" + productId + ", price=" + price + "}";
    }
}
