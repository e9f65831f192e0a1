package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request;

import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;

/**
 * A request built by RevenueService: its sequence, command, JSON text and the params it was built
 * from, whose retry settings go to the transport.
 */
public class RevenueRequest implements IRequest {
    private final String reqSeq;
    private final int reqCommand;
    private final String jsonMsg;
    private final RequestParams params;
    private Object extParam;

    public RevenueRequest(String reqSeq, int reqCommand, String jsonMsg, RequestParams params) {
        this.reqSeq = reqSeq;
        this.reqCommand = reqCommand;
        this.jsonMsg = jsonMsg;
        this.params = params;
    }

    @Override
    public String getReqSeq() {
        return reqSeq;
    }

    @Override
    public int getReqCommand() {
        return reqCommand;
    }

    @Override
    public Object getExtParam() {
        return extParam;
    }

    @Override
    public void setExtParam(Object extParam) {
        this.extParam = extParam;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }

    public RequestParams getParams() {
        return params;
    }
}
