package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * One local purchase record: how far the purchase of productId by uid under orderId has come.
 */
public class PurchaseStatusInfo {
    public long uid;
    public int status;
    public String productId;
    public String chorderid = "";
    public String orderId;
    public String purchaseData;
    public String purchaseSign;
}
