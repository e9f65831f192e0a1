/*
 * Carries a balance answer: a currency type and the amount held in it, both fixed when constructed
 * and read through the two getters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class MyBalanceResult {
    private final int currencyType;
    private final long amount;

    public MyBalanceResult(int currencyType, long amount) {
        this.currencyType = currencyType;
        this.amount = amount;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public long getAmount() {
        return amount;
    }
}
