package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of the changes of the user's balance (command 1046); it needs only the shared fields.
 */
public class QueryUserAccountHistoryReqParams extends RequestParams {
}
