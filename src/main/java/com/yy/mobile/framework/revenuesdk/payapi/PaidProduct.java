package com.yy.mobile.framework.revenuesdk.payapi;

/**
 * A product that a user has paid for on this device.
 */
public class PaidProduct {
    public final String productId;

    public PaidProduct(String productId) {
        this.productId = productId;
    }
}
