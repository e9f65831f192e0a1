package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of the user's coupons (command 1047); it needs only the shared fields.
 */
public class GetUserCouponStoreParams extends RequestParams {
}
