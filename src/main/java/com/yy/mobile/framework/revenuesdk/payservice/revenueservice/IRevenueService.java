package com.yy.mobile.framework.revenuesdk.payservice.revenueservice;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.IResponse;

/**
 * Builds and sends requests to the revenue server through the app's transport, and turns what comes
 * back into responses for its listener.
 */
public interface IRevenueService {
    IRequest obtainRequest(int cmd, RequestParams params);

    void sendRequest(IRequest request);

    void onResponseData(int appId, PSCIMessageResponse response);

    void onUnicastData(int appId, PSCIMessageUnicast unicast);

    void onRequestError(int appId, String seq, int cmd, int code, String message);

    interface IRevenueServiceListener {
        void onRevenueResponse(int cmd, IResponse response);
    }
}
