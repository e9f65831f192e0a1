/*
 * STAND-IN for the WeChat pay module and the WeChat app (see README and StandInPayMethod). requestPay
 * stays open (isPayingStatus true) until the app hands on the WeChat app's answer through
 * onWxPayResult(category, data): 0 pays when a test has set this store to pay, anything else fails
 * with that category.
 */
package com.yy.mobile.framework.revenuesdk.paymethod.wechat;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.paymethod.StandInPayMethod;

public class WechatPayMethod extends StandInPayMethod {
    private String pendingProductId;
    private IPayCallback<PurchaseInfo> pendingCallback;

    public WechatPayMethod() {
        super("WX");
    }

    @Override
    public void requestPay(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                           IPayCallback<PurchaseInfo> callback) {
        pendingProductId = productId;
        pendingCallback = callback;
        paying = true;
        callback.onPayStart();
    }

    @Override
    public void reset() {
        super.reset();
        pendingCallback = null;
    }

    @Override
    public void onWxPayResult(int category, String data) {
        IPayCallback<PurchaseInfo> callback = pendingCallback;
        if (callback == null) {
            return;
        }
        pendingCallback = null;
        paying = false;
        if (category == 0) {
            answer(pendingProductId, false, callback);
        } else {
            callback.onFail(category, "WeChat answered " + category + ": " + data, null);
        }
    }
}
