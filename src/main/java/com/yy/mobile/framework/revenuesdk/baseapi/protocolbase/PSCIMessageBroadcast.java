package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * A server message as the transport hands it on: its JSON text.
 */
public class PSCIMessageBroadcast {
    public String jsonMsg;

    public PSCIMessageBroadcast(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
