/*
 * Contract between an app and the pay library. Plain queries answer through IResult, while the
 * purchase and order calls answer through IPayCallback, which adds onPayStart and per-step
 * onPayStatus. getPaidProducts uses IReadResult, and acknowledgePurchase uses
 * IAcknowledgeCallback. Several calls come in pairs where one overload adds retryCount, intervalMs
 * and timeOutMs, the same three values IRevenueDataSender.sendData takes. Server pushes reach the
 * listeners added with addPayListener.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.CouponDiscountResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.DoHangPayJobReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeCouponDiscountReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetHasChargeInActivityReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetUserCouponStoreParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyChannelsReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryRechargeHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryUserAccountHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;

import java.util.List;

/**
 * The pay service that an app uses: products, orders and store purchases, their reports to the
 * revenue server, pending purchases, balances, histories, coupons and server messages.
 */
public interface IAppPayService {
    /**
     * Answers with ProductListResult; the local and channels product queries below answer with the
     * same type.
     */
    void queryProductList(QueryCurrencyReqParams params, String pageid, IResult<ProductListResult> iResult);

    void queryLocalProductList(String assetFileName, Context context, IResult<ProductListResult> iResult);

    void queryProductListChannels(QueryCurrencyChannelsReqParams params, IResult<ProductListResult> iResult);

    void GetUserCouponStore(GetUserCouponStoreParams params, IResult<UserCouponStoreResult> iResult);

    void GetChargeCouponDiscount(GetChargeCouponDiscountReqParams params, IResult<CouponDiscountResult> iResult);

    void GetHasChargeInActivity(GetHasChargeInActivityReqParams params, IResult<HasChargeInActivityResult> iResult);

    /**
     * Answers with IPayCallback<String>, while orderWithProductInfo answers with
     * IPayCallback<PayOrderResult>; both take the same leading arguments.
     */
    void payWithProductInfo(Activity act, ChargeCurrencyReqParams params, ProductInfo product, PayType payType,
                            String pageid, IPayCallback<String> iPayCallback);

    /**
     * Argument order differs from payWithProductInfo: product comes before params, and a payload
     * String sits before payType.
     */
    void payWithProductId(Activity act, ProductInfo product, ChargeCurrencyReqParams params, String payload,
                          PayType payType, IPayCallback<String> iPayCallback);

    /**
     * Three adjacent ints, so swapping retryCount, intervalMs and timeOutMs still compiles.
     */
    void payWithProductId(Activity act, ProductInfo product, ChargeCurrencyReqParams params, String payload,
                          PayType payType, int retryCount, int intervalMs, int timeOutMs,
                          IPayCallback<String> iPayCallback);

    void orderWithProductInfo(Activity act, ChargeCurrencyReqParams params, ProductInfo product, PayType payType,
                              String pageid, IPayCallback<PayOrderResult> iPayOrderCallback);

    /**
     * In this overload, pageid comes after the three timing ints instead of straight after
     * payType.
     */
    void orderWithProductInfo(Activity act, ChargeCurrencyReqParams params, ProductInfo product, PayType payType,
                              int retryCount, int intervalMs, int timeOutMs, String pageid,
                              IPayCallback<PayOrderResult> iPayOrderCallback);

    void queryMyBalance(QueryCurrencyReqParams params, IResult<MyBalanceResult> iResult);

    void queryRevenueRecordByUid(QueryUserAccountHistoryReqParams params, IResult<RevenueRecordResult> iResult);

    void exchangeCurrency(ExchangeCurrencyReqParams params, IResult<ExchangeResult> iResult);

    void queryRechargeHistory(QueryRechargeHistoryReqParams params, IResult<RechargeHistoryResult> iResult);

    /**
     * The only yes/no query here without a callback; the has... and doHang... methods also return
     * boolean but take a callback as well.
     */
    boolean isSupported(Context context, PayType payType);

    /**
     * Gives one PurchaseInfo; hasHangPayJobs gives a list, and the Subscribe variants mirror both.
     */
    boolean hasHangPayJob(Context act, PayType payType, IResult<PurchaseInfo> iResult);

    boolean hasHangSubscribeJob(Context context, PayType payType, IResult<PurchaseInfo> iResult);

    boolean hasHangPayJobs(Context context, PayType payType, IResult<List<PurchaseInfo>> iResult);

    boolean hasHangSubscribeJobs(Context context, PayType payType, IResult<List<PurchaseInfo>> iResultList);

    /**
     * Answers with PurchaseStatusInfo, the record type that PurchaseStatusImpl keeps per product,
     * uid and order, rather than PurchaseInfo.
     */
    boolean queryHangJobsByLocalCache(Context context, PayType payType, IResult<List<PurchaseStatusInfo>> iResult);

    boolean doHangJobByLocalCache(Context context, ReportPurchaseReqParams params, IResult<String> iResult);

    boolean doHangJobsByLocalCache(Context context, PayType payType, IResult<List<PurchaseStatusInfo>> iResult);

    boolean queryHistoryPurchaseBySkuType(Context context, PayType payType, String skuType,
                                          IResult<List<PurchaseInfo>> iResult);

    /**
     * Two overloads: this one takes a single int source, the other takes the three timing ints, so
     * the argument count picks between them.
     */
    boolean doHangJob(Context context, ReportPurchaseReqParams params, PayType payType, int source,
                      IResult<String> iResult);

    boolean doHangJob(Context context, ReportPurchaseReqParams params, PayType payType, int retryCount,
                      int intervalMs, int timeOutMs, IResult<String> callback);

    /**
     * Takes uid and chOrderId, the pair that PurchaseStatusImpl's chOrderId lookup matches on,
     * though there uid arrives as a String.
     */
    boolean doReportPurchase(Context context, long uid, String chOrderId, PayType payType, IResult<String> iResult);

    void getPaidProducts(Context context, long uid, IReadResult callback);

    void clearHangJob(Context context, PayType payType, int type, IResult<PurchaseInfo> callback);

    /**
     * Takes DoHangPayJobReqParams rather than ReportPurchaseReqParams, with the timing ints but no
     * source.
     */
    boolean doHangJobByProductId(Context context, DoHangPayJobReqParams params, PayType payType, int retryCount,
                                 int intervalMs, int timeOutMs, IResult<String> callback);

    /**
     * skuIds is a list, so one call can ask about several products of one skuType.
     */
    void querySkuDetails(Context context, PayType payType, List<String> skuIds, String skuType,
                         IResult<List<SkuDetailInfo>> iResult);

    void reportPayEntrancePage(int from);

    boolean isPayingStatus(PayType payType);

    void onWxPayResult(int category, String data);

    /**
     * Registers an IAppPayServiceListener for server pushes; removePayListener is the matching
     * call.
     */
    void addPayListener(IAppPayServiceListener iAppPayServiceListener);

    void removePayListener(IAppPayServiceListener iAppPayServiceListener);

    void registerPayReporter(IPayReporter iPayReporter);

    void setCountryCode(String countryCode);

    /**
     * Unlike the pay and order calls, requestPay and requestSubscription take only a productId and
     * no ChargeCurrencyReqParams, and they answer with IPayCallback<PurchaseInfo>.
     */
    void requestPay(Activity activity, PayType payType, String productId, String payload, boolean isSetAccountId,
                    IPayCallback<PurchaseInfo> iPayCallback);

    void requestSubscription(Activity activity, PayType payType, String productId, String payload,
                             boolean isSetAccountId, IPayCallback<PurchaseInfo> iPayCallback);

    /**
     * Takes a token String and reports through IAcknowledgeCallback; consumeProduct below takes
     * the whole PurchaseInfo and answers through IResult<String>.
     */
    void acknowledgePurchase(PayType payType, String token, IAcknowledgeCallback callback);

    void consumeProduct(PayType payType, PurchaseInfo info, IResult<String> callback);
}
