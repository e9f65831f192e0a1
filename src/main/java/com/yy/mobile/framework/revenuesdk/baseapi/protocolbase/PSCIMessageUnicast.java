package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

/**
 * A server message as the transport hands it on: its JSON text.
 */
public class PSCIMessageUnicast {
    public String jsonMsg;

    public PSCIMessageUnicast(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
