package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of the product list (command 1021) or the balance (command 1005); it needs only the shared fields.
 */
public class QueryCurrencyReqParams extends RequestParams {
}
