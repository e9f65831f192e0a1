package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of the user's recharges (command 1054); it needs only the shared fields.
 */
public class QueryRechargeHistoryReqParams extends RequestParams {
}
