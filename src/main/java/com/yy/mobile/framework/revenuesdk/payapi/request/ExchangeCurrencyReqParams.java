/*
 * Holds the source and destination currency types and the amount of an exchange, on top of the
 * shared request fields.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * An exchange (command 1025) of an amount of one currency into another.
 */
public class ExchangeCurrencyReqParams extends RequestParams {
    private int srcCurrencyType;
    private int destCurrencyType;
    private long amount;

    public int getSrcCurrencyType() {
        return srcCurrencyType;
    }

    public void setSrcCurrencyType(int srcCurrencyType) {
        this.srcCurrencyType = srcCurrencyType;
    }

    public int getDestCurrencyType() {
        return destCurrencyType;
    }

    public void setDestCurrencyType(int destCurrencyType) {
        this.destCurrencyType = destCurrencyType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    @Override
    protected String fieldText() {
        // Adds the three exchange fields after the shared ones, so a log line reads like
        // ExchangeCurrencyReqParams{appId=..., srcCurrencyType=1, destCurrencyType=2, amount=100}.
        return super.fieldText() + ", srcCurrencyType=" + srcCurrencyType + ", destCurrencyType=" + destCurrencyType + ", amount=" + amount;
    }
}
