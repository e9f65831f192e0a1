package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A product on sale: its id, its config id and its price in the source currency.
 */
public class ProductInfo {
    public String productId;
    public int cid;
    public double srcAmount;
}
