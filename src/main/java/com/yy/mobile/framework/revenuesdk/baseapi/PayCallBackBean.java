/*
 * Immutable record of one purchase step handed to IResult and IPayCallback callbacks: every field
 * is final and set once by the constructor, and only getters read it back.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * What the caller learns of a purchase at one of its steps.
 */
public class PayCallBackBean {
    private final String orderId;
    private final String productId;
    private final String gpOrderId;
    private final long time;
    private final String chOrderId;
    private final String payload;
    private final String purchaseData;
    private final String purchaseSign;
    /**
     * Not checked for null, like every other field, so a caller reading getPurchaseStatus should
     * allow for null.
     */
    private final PurchaseStatus purchaseStatus;

    /**
     * Seven of the nine parameters are Strings in a fixed order, so swapped arguments such as
     * orderId and productId still compile; check the order at each call site.
     */
    public PayCallBackBean(String orderId, String productId, String gpOrderId, long time, String chOrderId,
                           String payload, String purchaseData, String purchaseSign, PurchaseStatus purchaseStatus) {
        this.orderId = orderId;
        this.productId = productId;
        this.gpOrderId = gpOrderId;
        this.time = time;
        this.chOrderId = chOrderId;
        this.payload = payload;
        this.purchaseData = purchaseData;
        this.purchaseSign = purchaseSign;
        this.purchaseStatus = purchaseStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getGpOrderId() {
        return gpOrderId;
    }

    public long getTime() {
        return time;
    }

    public String getChOrderId() {
        return chOrderId;
    }

    public String getPayload() {
        return payload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSign() {
        return purchaseSign;
    }

    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }
}
