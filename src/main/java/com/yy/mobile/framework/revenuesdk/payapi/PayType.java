package com.yy.mobile.framework.revenuesdk.payapi;

/**
 * The ways to pay, each with the channel and method sent with its orders.
 */
public enum PayType {
    GOOGLE_PLAY("GooglePlay", "InApp"),
    WECHAT_PAY("Weixin", "App"),
    PAYTM_PAY("Paytm", "App");

    private final String channel;
    private final String method;

    PayType(String channel, String method) {
        this.channel = channel;
        this.method = method;
    }

    public String getChannel() {
        return channel;
    }

    public String getMethod() {
        return method;
    }
}
