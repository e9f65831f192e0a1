/*
 * Mutable set of trace fields for one pay step, filled through setters and turned into a JSON
 * object by toJson, which TraceReport.doReport logs as one line. The action type and page id are
 * fixed at construction. Every other field may be set any number of times, and the last value
 * wins.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One trace of a pay step. Its page id is the one that TraceReport.Companion.setPageId set last.
 */
public class TraceInfo {
    private final String acttype;
    private final String pageid;
    /**
     * Unlike the String fields, apptime and completetime default to 0 and are always written, so
     * an unset time shows as 0 rather than being left out.
     */
    private long apptime;
    private long completetime;
    private String clientversion;
    private String orderid;
    private String ordermsg;
    private String paymentmsg;
    private String paysourceorderid;
    private String prodId;
    private String prodmsg;
    private String result;
    private String returncode;
    private String traceid;
    private String uid;
    private String url;
    private String source;

    public TraceInfo(String acttype) {
        this.acttype = acttype;
        // Read once here, so a later TraceReport.Companion.setPageId does not change this trace;
        // before any setPageId, it holds the Companion's initial value.
        this.pageid = TraceReport.Companion.getPageId();
    }

    public String getActtype() {
        return acttype;
    }

    public String getPageid() {
        return pageid;
    }

    public long getApptime() {
        return apptime;
    }

    public void setApptime(long apptime) {
        this.apptime = apptime;
    }

    public void setCompletetime(long completetime) {
        this.completetime = completetime;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOrdermsg(String ordermsg) {
        this.ordermsg = ordermsg;
    }

    public void setPaymentmsg(String paymentmsg) {
        this.paymentmsg = paymentmsg;
    }

    public void setPaysourceorderid(String paysourceorderid) {
        this.paysourceorderid = paysourceorderid;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public void setProdmsg(String prodmsg) {
        this.prodmsg = prodmsg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * acttype, pageid and the two times go in with put. Every other field goes in with putOpt,
     * which skips a null value, so unset fields are absent from the JSON rather than written as
     * null. Package-private, for TraceReport in the same package.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("acttype", acttype)
                .put("pageid", pageid)
                .put("apptime", apptime)
                .put("completetime", completetime)
                .putOpt("clientversion", clientversion)
                .putOpt("orderid", orderid)
                .putOpt("ordermsg", ordermsg)
                .putOpt("paymentmsg", paymentmsg)
                .putOpt("paysourceorderid", paysourceorderid)
                .putOpt("prodId", prodId)
                .putOpt("prodmsg", prodmsg)
                .putOpt("result", result)
                .putOpt("returncode", returncode)
                .putOpt("traceid", traceid)
                .putOpt("uid", uid)
                .putOpt("url", url)
                .putOpt("source", source);
    }
}
