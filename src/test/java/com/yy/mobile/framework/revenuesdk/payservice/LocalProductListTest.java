package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalProductListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPayServiceImpl service = new AppPayServiceImpl(1, 2, "US", "1.0", "svc", "fn", true, false,
            (appId, cmd, seq, json, retry, interval, timeout) -> { }, (event, fields) -> { });

    @Test
    public void readsTheProductListAsset() {
        String[] got = new String[1];
        service.queryLocalProductList("products.json", context, new IResult<ProductListResult>() {
            @Override
            public void onSuccess(ProductListResult result, PayCallBackBean bean) {
                got[0] = result.getCurrencyType() + ":" + result.getProductInfoList().get(0).productId + ","
                        + result.getProductInfoList().get(1).productId + "@" + result.getProductInfoList().get(1).srcAmount;
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean bean) {
                got[0] = "fail " + code + " " + failReason;
            }
        });
        assertEquals("1:coins_100,coins_500@4.99", got[0]);
    }

    @Test
    public void emptyAssetNameFails() {
        int[] code = new int[1];
        service.queryLocalProductList("", context, new IResult<ProductListResult>() {
            @Override
            public void onSuccess(ProductListResult result, PayCallBackBean bean) {
                code[0] = 1;
            }

            @Override
            public void onFail(int failCode, String failReason, PayCallBackBean bean) {
                code[0] = failCode;
            }
        });
        assertEquals(-1, code[0]);
    }
}
