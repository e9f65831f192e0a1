/*
 * Holds the fields every revenue request carries: who asks (app, uid, sid, token), the channel,
 * currency and client version, the caller's context and callbacks, tracing data, the command
 * number, the pay type and the retry settings. Subclasses add their own fields, reuse copyFrom to
 * duplicate the shared part and extend fieldText, and toString puts the class name in front of
 * that text, so every request logs the same way.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;

/**
 * What every request to the revenue server shares, and what the reply handlers read back: the caller's
 * context and callback, the request time and trace id. Retry settings are passed on to the transport.
 */
public class RequestParams {
    /**
     * Only a setter exists; the value leaves this class only through copyFrom and fieldText.
     */
    private int appId;
    private long uid;
    private long sid;
    private String token;
    private int usedChannel;
    private int currencyType;
    private String clientVersion;
    private Context context;
    /**
     * The wildcard lets one field hold a callback of any result type, so whoever reads it has to
     * cast it to the type that goes with the request.
     */
    private IResult<?> callback;
    private long requestTime;
    private String traceid;
    /**
     * Command number of the request, such as 1045 for a purchase report; like the other primitive
     * fields it stays 0 until set.
     */
    private int cmd;
    private int from;
    private String expand;
    private IToken tokenCallback;
    private PayType payType;
    private int subscriptionType;
    /**
     * retryCount, intervalMs and timeOutMs default to 0 when never set; this class only stores
     * them.
     */
    private int retryCount;
    private int intervalMs;
    private int timeOutMs;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUsedChannel() {
        return usedChannel;
    }

    public void setUsedChannel(int usedChannel) {
        this.usedChannel = usedChannel;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public IResult<?> getCallback() {
        return callback;
    }

    public void setCallback(IResult<?> callback) {
        this.callback = callback;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public IToken getTokenCallback() {
        return tokenCallback;
    }

    public void setTokenCallback(IToken tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getIntervalMs() {
        return intervalMs;
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public int getTimeOutMs() {
        return timeOutMs;
    }

    public void setTimeOutMs(int timeOutMs) {
        this.timeOutMs = timeOutMs;
    }

    /**
     * Copies the shared fields of other into this one.
     */
    protected void copyFrom(RequestParams other) {
        // A shallow copy: context, callback and tokenCallback become the same objects in both, so
        // a copy reports to the original caller. A new field must be added here too, or copies
        // drop it.
        this.appId = other.appId;
        this.uid = other.uid;
        this.sid = other.sid;
        this.token = other.token;
        this.usedChannel = other.usedChannel;
        this.currencyType = other.currencyType;
        this.clientVersion = other.clientVersion;
        this.context = other.context;
        this.callback = other.callback;
        this.requestTime = other.requestTime;
        this.traceid = other.traceid;
        this.cmd = other.cmd;
        this.from = other.from;
        this.expand = other.expand;
        this.tokenCallback = other.tokenCallback;
        this.payType = other.payType;
        this.subscriptionType = other.subscriptionType;
        this.retryCount = other.retryCount;
        this.intervalMs = other.intervalMs;
        this.timeOutMs = other.timeOutMs;
    }

    /**
     * The fields for logs; the token and the callbacks are left out.
     */
    protected String fieldText() {
        // Each subclass calls this through super and appends its own part; a DoHangPayJobReqParams
        // thus logs the shared fields, then the report fields, then productId and packageName.
        return "appId=" + appId + ", uid=" + uid + ", sid=" + sid + ", usedChannel=" + usedChannel + ", currencyType=" + currencyType + ", clientVersion=" + clientVersion + ", requestTime=" + requestTime + ", traceid=" + traceid + ", cmd=" + cmd + ", from=" + from + ", expand=" + expand + ", payType=" + payType + ", subscriptionType=" + subscriptionType + ", retryCount=" + retryCount + ", intervalMs=" + intervalMs + ", timeOutMs=" + timeOutMs;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime class, so a ReportPurchaseReqParams prints as
        // ReportPurchaseReqParams{appId=..., ..., orderId=...} rather than as RequestParams.
        return getClass().getSimpleName() + "{" + fieldText() + "}";
    }
}
