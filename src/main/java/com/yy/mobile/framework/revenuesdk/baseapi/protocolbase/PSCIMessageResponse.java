package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * A server message as the transport hands it on: its JSON text.
 */
public class PSCIMessageResponse {
    public String jsonMsg;

    public PSCIMessageResponse(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
