/*
 * Entry points through which the transport feeds the library, each tagged with the appId it
 * belongs to. Replies, one-user pushes and broadcasts arrive as JSON text wrappers.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.data;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageBroadcast;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;

/**
 * What the app's transport calls with the revenue server's replies, pushes and errors.
 */
public interface IRevenueDataReceiver {
    void onResponseData(int appId, PSCIMessageResponse response);

    void onUnicastData(int appId, PSCIMessageUnicast unicast);

    void onBroadcastData(int appId, PSCIMessageBroadcast broadcast);

    /**
     * Gives the failed request's seq and cmd instead of a message object.
     */
    void onRequestError(int appId, String reqSeq, int cmd, int errorCode, String message);
}
