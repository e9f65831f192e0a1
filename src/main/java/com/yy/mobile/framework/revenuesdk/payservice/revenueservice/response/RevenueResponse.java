/*
 * Immutable holder of what RevenueService passes to its listener: the matched request (null for
 * pushes and unmatched replies), the parsed data, the result code and the message.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response;

import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;

public class RevenueResponse implements IResponse {
    private final IRequest request;
    private final Object responseData;
    private final int responseCode;
    private final String message;

    public RevenueResponse(IRequest request, Object responseData, int responseCode, String message) {
        this.request = request;
        this.responseData = responseData;
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public IRequest getRequest() {
        return request;
    }

    @Override
    public Object getResponseData() {
        return responseData;
    }

    @Override
    public boolean isSuccess() {
        // Only code 1 counts. A reply lacking result reads as 0 and a transport error keeps its
        // own code, so both are failures.
        return responseCode == 1;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
