package com.yy.mobile.framework.revenuesdk.payapi.bean;

/**
 * The server delays a change to a user's account.
 */
public class AccountDelayMessage extends UnicastMessage {
}
