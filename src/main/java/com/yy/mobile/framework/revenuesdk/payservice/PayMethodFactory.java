package com.yy.mobile.framework.revenuesdk.payservice;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the pay method of each pay type. Each lives in its own pay module, which an app may leave
 * out, so it is created by name, once, and null when its module is absent.
 */
public class PayMethodFactory {
    private static final String TAG = "PayMethodFactory";
    private static final Map<PayType, IPayMethod> PAY_METHODS = new ConcurrentHashMap<>();

    public static IPayMethod valueOf(PayType payType) {
        if (payType == null) {
            return null;
        }
        return PAY_METHODS.computeIfAbsent(payType, PayMethodFactory::create);
    }

    private static String className(PayType payType) {
        switch (payType) {
            case GOOGLE_PLAY:
                return "com.yy.mobile.framework.revenuesdk.paymethod.googleplay.GooglePlayPayMethod";
            case WECHAT_PAY:
                return "com.yy.mobile.framework.revenuesdk.paymethod.wechat.WechatPayMethod";
            case PAYTM_PAY:
                return "com.yy.mobile.framework.revenuesdk.paymethod.paytm.PaytmPayMethod";
            default:
                return null;
        }
    }

    private static IPayMethod create(PayType payType) {
        String className = className(payType);
        try {
            return (IPayMethod) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            RLog.error(TAG, "no pay method for %s (%s): %s", payType, className, e.toString());
            return null;
        }
    }
}
