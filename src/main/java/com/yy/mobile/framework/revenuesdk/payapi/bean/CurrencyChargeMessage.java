package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * The server credited currency to a user's account.
 */
public class CurrencyChargeMessage extends UnicastMessage {
}
