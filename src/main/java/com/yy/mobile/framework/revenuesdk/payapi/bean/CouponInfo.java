package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A coupon that a user holds.
 */
public class CouponInfo {
    public String couponId;
    public double discount;
}
