/*
 * Carries the user's coupons as one list, stored by reference as passed and handed back unchanged
 * by the getter.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import com.yy.mobile.framework.revenuesdk.payapi.bean.CouponInfo;

import java.util.List;

public class UserCouponStoreResult {
    private final List<CouponInfo> coupons;

    public UserCouponStoreResult(List<CouponInfo> coupons) {
        this.coupons = coupons;
    }

    public List<CouponInfo> getCoupons() {
        return coupons;
    }
}
