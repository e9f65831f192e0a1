package com.yy.mobile.framework.revenuesdk.baseapi.data;

/**
 * The app's transport to the revenue server. Retries and time-outs are its own; the request only asks for them.
 */
public interface IRevenueDataSender {
    void sendData(int appId, int cmd, String seq, String jsonMsg, int retryCount, int intervalMs, int timeOutMs);
}
