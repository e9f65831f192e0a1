package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request;

/**
 * One request to the revenue server. The ext param travels with it to the reply handler.
 */
public interface IRequest {
    String getReqSeq();

    int getReqCommand();

    Object getExtParam();

    void setExtParam(Object extParam);
}
