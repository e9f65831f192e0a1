/*
 * Carries the purchase data and signature of a reported purchase, fixed at construction; toString
 * prints both in full, so a log line holds the whole data and signature text.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class ReportPurchaseResult {
    private final String purchaseData;
    private final String purchaseSign;

    public ReportPurchaseResult(String purchaseData, String purchaseSign) {
        this.purchaseData = purchaseData;
        this.purchaseSign = purchaseSign;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getPurchaseSign() {
        return purchaseSign;
    }

    @Override
    public String toString() {
        return "ReportPurchaseResult{purchaseData=" + purchaseData + ", purchaseSign=" + purchaseSign + "}";
    }
}
