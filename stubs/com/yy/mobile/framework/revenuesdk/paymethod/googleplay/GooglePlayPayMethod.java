/*
 * STAND-IN for the Google Play billing pay module (see README and StandInPayMethod). Its purchase data
 * carries no payload: requestPay keeps the payload under SharedPreferences SP_NAME_TMP, key
 * SP_KEY_PL_<productId>, where the pay service reads it back for the report.
 */
package com.yy.mobile.framework.revenuesdk.paymethod.googleplay;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.paymethod.StandInPayMethod;

public class GooglePlayPayMethod extends StandInPayMethod {
    public GooglePlayPayMethod() {
        super("GPA");
    }

    @Override
    public void requestPay(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                           IPayCallback<PurchaseInfo> callback) {
        activity.getSharedPreferences("SP_NAME_TMP", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_PL_" + productId, payload).apply();
        super.requestPay(activity, uid, productId, payload, isSetAccountId, callback);
    }
}
