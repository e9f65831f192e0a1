package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of whether the user has recharged (command 1026); it needs only the shared fields.
 */
public class GetHasChargeInActivityReqParams extends RequestParams {
}
