package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * The server confirms a consumption of currency.
 */
public class ConsumeConfirmMessage extends UnicastMessage {
}
