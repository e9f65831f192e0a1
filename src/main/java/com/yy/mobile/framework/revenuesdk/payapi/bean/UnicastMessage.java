package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * What every server push about a user's account carries.
 */
public class UnicastMessage {
    public long uid;
    public String orderId;
    public int currencyType;
    public long amount;
}
