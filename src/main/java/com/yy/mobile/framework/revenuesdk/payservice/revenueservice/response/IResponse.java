package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response;

import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;

/**
 * A reply, push or transport error as the service hands it to its listener. A push has no request.
 */
public interface IResponse {
    IRequest getRequest();

    Object getResponseData();

    /**
     * True when the response code is 1.
     */
    boolean isSuccess();

    int getResponseCode();

    String getMessage();
}
