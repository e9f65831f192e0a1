/*
 * Carries the answer to a coupon discount query: the coupon id, its discount and the pay amount,
 * all set once by the constructor and only read afterwards through getters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class CouponDiscountResult {
    private final String couponId;
    private final double discount;
    private final double payAmount;

    public CouponDiscountResult(String couponId, double discount, double payAmount) {
        this.couponId = couponId;
        this.discount = discount;
        this.payAmount = payAmount;
    }

    public String getCouponId() {
        return couponId;
    }

    public double getDiscount() {
        return discount;
    }

    public double getPayAmount() {
        return payAmount;
    }
}
