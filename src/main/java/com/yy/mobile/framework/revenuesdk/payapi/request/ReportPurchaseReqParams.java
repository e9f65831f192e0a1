/*
 * Holds a purchase report: the order and product ids, the purchase data and sign as text, a retry
 * type, and the PurchaseInfo and IPayMethod it came from, kept so the step after the report can
 * reach the same store object. clone copies only the shared fields.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

/**
 * A report (command 1045) of a store purchase to the revenue server, and the consume that follows it.
 */
public class ReportPurchaseReqParams extends RequestParams {
    private String orderId;
    private String productid;
    private String data;
    private String sign;
    private int retryType;
    private PurchaseInfo purchaseInfo;
    private IPayMethod payMethod;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getRetryType() {
        return retryType;
    }

    public void setRetryType(int retryType) {
        this.retryType = retryType;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public IPayMethod getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(IPayMethod payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * Copies the shared fields of params into this one.
     */
    public void clone(RequestParams params) {
        // Only the base fields are copied; orderId, productid, data, sign, retryType, purchaseInfo
        // and payMethod keep their current values, so set them separately.
        copyFrom(params);
    }

    @Override
    protected String fieldText() {
        // purchaseInfo prints through its own toString with the full data and signature, and
        // payMethod through whatever toString its class has.
        return super.fieldText() + ", orderId=" + orderId + ", productid=" + productid + ", data=" + data + ", sign=" + sign + ", retryType=" + retryType + ", purchaseInfo=" + purchaseInfo + ", payMethod=" + payMethod;
    }
}
