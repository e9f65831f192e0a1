package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * One change of a user's balance.
 */
public class RevenueRecord {
    public int currencyType;
    public long amount;
    public String description;
    public long time;
}
