/*
 * Adds a coupon id and a product id to the shared request fields, the two keys of a discount
 * query; fieldText appends both for logs.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query (command 1052) of what a coupon takes off a product's price.
 */
public class GetChargeCouponDiscountReqParams extends RequestParams {
    private String couponId;
    private String productId;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    protected String fieldText() {
        // A null id prints as the text null, not as an empty value.
        return super.fieldText() + ", couponId=" + couponId + ", productId=" + productId;
    }
}
