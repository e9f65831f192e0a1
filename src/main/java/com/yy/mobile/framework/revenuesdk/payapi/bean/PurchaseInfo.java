package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * A store purchase: the store's purchase data JSON and its signature.
 */
public class PurchaseInfo {
    public String data;
    public String signature;

    public PurchaseInfo(String data, String signature) {
        this.data = data;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{data=" + data + ", signature=" + signature + "}";
    }
}
