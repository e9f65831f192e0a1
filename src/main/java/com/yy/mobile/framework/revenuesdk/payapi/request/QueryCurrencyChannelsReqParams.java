package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A query of the product list by channel (command 1060); it needs only the shared fields.
 */
public class QueryCurrencyChannelsReqParams extends RequestParams {
}
