/*
 * Receives the outcome of acknowledgePurchase as a success flag and a message.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

public interface IAcknowledgeCallback {
    void onAcknowledgeResult(boolean success, String message);
}
