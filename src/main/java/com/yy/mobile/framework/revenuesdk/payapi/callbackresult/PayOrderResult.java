/*
 * Carries the reply to a pay order: the order id, a pay URL, an expand string and a
 * closeRiskEnhance value, all fixed by the constructor and exposed only through getters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class PayOrderResult {
    private final String orderId;
    private final String payUrl;
    private final String expand;
    private final String closeRiskEnhance;

    public PayOrderResult(String orderId, String payUrl, String expand, String closeRiskEnhance) {
        this.orderId = orderId;
        this.payUrl = payUrl;
        this.expand = expand;
        this.closeRiskEnhance = closeRiskEnhance;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getExpand() {
        return expand;
    }

    public String getCloseRiskEnhance() {
        return closeRiskEnhance;
    }

    @Override
    public String toString() {
        // Prints all four fields on one line for logs; a null field shows as the text null.
        return "PayOrderResult{orderId=" + orderId + ", payUrl=" + payUrl + ", expand=" + expand
                + ", closeRiskEnhance=" + closeRiskEnhance + "}";
    }
}
