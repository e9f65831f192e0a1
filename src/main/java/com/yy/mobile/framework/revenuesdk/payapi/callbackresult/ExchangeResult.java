/*
 * Carries the outcome of a currency exchange: the destination currency type and the destination
 * amount, both fixed by the constructor and read through getters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class ExchangeResult {
    private final int destCurrencyType;
    private final long destAmount;

    public ExchangeResult(int destCurrencyType, long destAmount) {
        this.destCurrencyType = destCurrencyType;
        this.destAmount = destAmount;
    }

    public int getDestCurrencyType() {
        return destCurrencyType;
    }

    public long getDestAmount() {
        return destAmount;
    }
}
