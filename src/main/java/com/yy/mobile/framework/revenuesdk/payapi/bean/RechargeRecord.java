package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * One recharge of a user's account.
 */
public class RechargeRecord {
    public String orderId;
    public String productId;
    public int currencyType;
    public long amount;
    public double srcAmount;
    public long time;
}
