/*
 * Declares what each store module must provide: a device support check, launching a purchase, a
 * subscription or a switch between subscriptions, finding pending and past purchases, fetching
 * product details, and consuming or acknowledging a purchase. Every method except isSupported and
 * isPayingStatus returns void and hands its outcome to a callback argument, so a caller must act
 * in that callback rather than on the return.
 */
package com.yy.mobile.framework.revenuesdk.payapi.payservice;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.IAcknowledgeCallback;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;

import java.util.List;

/**
 * One store (a pay module): its purchases, pending purchases and products.
 */
public interface IPayMethod {
    boolean isSupported(Context context);

    /**
     * payload and isSetAccountId go along with the purchase request; the PurchaseInfo that reaches
     * callback holds the store's data and signature.
     */
    void requestPay(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                    IPayCallback<PurchaseInfo> callback);

    void requestSubscription(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                             IPayCallback<PurchaseInfo> callback);

    void updateSubscription(Activity activity, long uid, String oldProductId, String productId, int prorationMode,
                            String payload, boolean isSetAccountId, IPayCallback<PurchaseInfo> callback);

    void hasHangPayJobs(Context context, IResult<List<PurchaseInfo>> callback);

    void hasHangSubscribeJobs(Context context, IResult<List<PurchaseInfo>> callback);

    void queryHistoryPurchaseBySkuType(Context context, String skuType, IResult<List<PurchaseInfo>> callback);

    /**
     * Unlike the other history query, this one takes no context and answers with a single
     * PurchaseInfo for one product instead of a list.
     */
    void queryHistoryPurchaseByProductId(String productId, IResult<PurchaseInfo> callback);

    void querySkuDetails(Context context, List<String> skuIds, String skuType, IResult<List<SkuDetailInfo>> callback);

    void clearHangPayJob(Context context, int type, IResult<PurchaseInfo> callback);

    /**
     * Consumes the purchase; context and callback may be null.
     */
    void doHangJob(Context context, String orderId, PurchaseInfo purchaseInfo, IResult<String> callback);

    void acknowledgePurchase(String token, IAcknowledgeCallback callback);

    boolean isPayingStatus();

    void onWxPayResult(int category, String data);

    /**
     * Pairs a fixed numeric code with a message; its only constant, NOT_SUPPORT, carries code -2.
     */
    enum Status {
        NOT_SUPPORT(-2, "not support pay method");

        private final int code;
        private final String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
