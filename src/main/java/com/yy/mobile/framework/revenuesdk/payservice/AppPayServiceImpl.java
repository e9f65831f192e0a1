/*
 * Runs the client side of in-app payment. Public calls fill a RequestParams subclass with its
 * callback, time and trace id, then send it through RevenueService under a command number. The
 * parsed reply comes back through onRevenueResponse, and its handler takes the callback back out
 * of the request's ext param and calls it on the main thread. A purchase runs doOrderRequest
 * (1022), onOrderProduct with an optional risk check, dealOnOrderInter, the pay method wrapped in
 * PayCallbackProxy, reportPurchase (1045), onReportPurchase, and finally the pay method's
 * doHangJob, which consumes it. For GOOGLE_PLAY each stage writes a local purchase-status record,
 * and the hang-job methods combine those records with the pay method's unconsumed purchases to
 * resume interrupted purchases. TraceReport cache keys tie requests to their replies, while page
 * id, pay channel, pay method, source and listeners are service-wide fields shared by all calls.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.platform.riskcontrol.sdk.core.RiskImpl;
import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataReceiver;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.log.CloudLogHelper;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageBroadcast;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport.CReportResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace.TraceInfo;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace.TraceReport;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfo;
import com.yy.mobile.framework.revenuesdk.baseapi.router.RouterInfoCenter;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.PageIdUtil;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.ThreadPool;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil;
import com.yy.mobile.framework.revenuesdk.payapi.IAcknowledgeCallback;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.IReadResult;
import com.yy.mobile.framework.revenuesdk.payapi.PaidProduct;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.PurchaseStatusImpl;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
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
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ReportPurchaseResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;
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
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.reporter.DefaultPayReporter;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.IRevenueService;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.RevenueService;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeCurrencyConfigResponse;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.IResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles: the public payment API, the receiver that passes raw protocol data on to
 * revenueService, and the listener that the constructor registers with RevenueService so that
 * parsed replies arrive in onRevenueResponse.
 */
public class AppPayServiceImpl
        implements IAppPayService, IRevenueDataReceiver, IRevenueService.IRevenueServiceListener {
    private static final String TAG = "AppPayServiceImpl";
    /**
     * Purchase and payload JSON keys. reportPurchase adds them to purchase data that lacks a
     * developer payload, and getPayLoad, getCHOrderId and getChOrderidByPayload read them back.
     */
    private static final String JSON_KEY_PAYLOAD = "developerPayload";
    private static final String JSON_KEY_CHORDERID = "chOrderId";
    /**
     * Only the full constructor builds this, and every request and every forwarded packet goes
     * through it. The no-argument constructor leaves it and iPayReporter unset, and no method in
     * this class assigns it later.
     */
    private RevenueService revenueService;
    String mCountryCode = "";
    /**
     * The three message handlers notify these in registration order on the main thread.
     * addPayListener skips null but keeps duplicates, and removePayListener drops only the first
     * entry that is the same instance.
     */
    private List<IAppPayServiceListener> listeners = new ArrayList<>();
    /**
     * Most report sites check this for null before using it. registerPayReporter can replace or
     * clear it at any time, and the new value applies to every report made afterwards, including
     * reports from callbacks of requests sent earlier.
     */
    private IPayReporter iPayReporter;
    /**
     * Fallback service and function names. A report copies them whenever RouterInfoCenter yields
     * no RouterInfo or the request carries no Context.
     */
    private String mDefaultServiceName = "";
    private String mDefaultFunctionName = "";
    /**
     * Empty until reportPayEntrancePage creates a new page id. Product list, order, purchase
     * report and PayCallbackProxy reports copy whatever value it holds at the moment they are
     * built.
     */
    private String mPageId = "";
    /**
     * Copied into the ReportPurchaseReqParams built by getReportRequestParams and
     * doReportPurchase. mClientVer below is used the same way.
     */
    int appId;
    private String mClientVer = "";
    int mUsedChannel;
    /**
     * Shared by the whole service, not kept per order. doOrderRequest overwrites them for each
     * order and PayCallbackProxy.onPayStart reads them, so two overlapping orders both see the
     * values of the later one.
     */
    private String payChannel = "";
    private String payMethod = "";

    /**
     * Set by the five-argument doHangJob and read by the seven-argument one, which passes it to
     * reportPurchase and so into the 20151 trace. Callers pass 1 (the check before a new
     * purchase), 2 (doHangJobByLocalCache) or 4 (doReportPurchase). Because it is a field, a
     * direct call to the seven-argument doHangJob reuses the last stored value, which is 0 before
     * any call.
     */
    int source = 0;

    /**
     * Stores the identity and naming values. It then builds RevenueService with this object as its
     * listener, and builds DefaultPayReporter from the given reporter, client version and country
     * code. isReuseConnection goes to RevenueService.
     */
    public AppPayServiceImpl(
            int appId,
            int usedChannel,
            String countryCode,
            String clientVer,
            String defaultServiceName,
            String defaultFunctionName,
            boolean isReuseConnection,
            boolean isOpenRiskEnhanceSdk,
            IRevenueDataSender revenueDataSender,
            IReporter iReporter) {
        this.appId = appId;
        this.mUsedChannel = usedChannel;
        this.mCountryCode = countryCode;
        this.mClientVer = clientVer;
        this.mDefaultServiceName = defaultServiceName;
        this.mDefaultFunctionName = defaultFunctionName;
        revenueService = new RevenueService(appId, revenueDataSender, this, isReuseConnection);
        iPayReporter = new DefaultPayReporter(iReporter, clientVer, countryCode);
    }

    /**
     * Leaves revenueService and iPayReporter null. registerPayReporter can supply a reporter
     * afterwards.
     */
    public AppPayServiceImpl() {
    }

    /**
     * Returns null when the response carries no data. Class.cast throws ClassCastException when
     * the data has another type, so each handler must ask for the type its command produces.
     */
    @Nullable
    private <T> T getResponseData(Class<T> cls, @NotNull IResponse response) {
        Object object = response.getResponseData();
        return object != null ? cls.cast(object) : null;
    }

    /**
     * Handles the 1021 reply sent by queryProductList. The shared report fields are filled first.
     * Success needs both isSuccess and data and goes to the callback plus report event -5;
     * anything else goes to onFail plus event -4. The trace step at the end runs whether or not a
     * request was attached.
     */
    private void onQueryProductList(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        ProductListResult result = getResponseData(ProductListResult.class, response);
        // Built even when there is no request, but used only inside the branch below.
        CReportResponse reportResponse = new CReportResponse();
        // Without the originating request there is no callback to reach, so only the trace step
        // below runs.
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            doQueryProductListHiidoCommon(reportResponse, request, requestParams);
            // A successful code with no ProductListResult counts as a failure and is reported as
            // event -4.
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryProductList success");
                // onSuccess posts to the main thread when called from another thread, so the
                // callback may run after the report below has been sent.
                this.onSuccess(requestParams, result, null);

                if (iPayReporter != null) {
                    reportResponse.mEventId = "-5";
                    reportResponse.mEventaliae = "获取配置列表成功";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "queryProductList success!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            } else {
                RLog.error(
                        TAG,
                        "onQueryProductList fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
                if (iPayReporter != null) {
                    reportResponse.mEventId = "-4";
                    reportResponse.mEventaliae = "获取配置列表失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "queryProductList fail!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            }
        }

        // The trace record sits under one fixed key, so a newer queryProductList with a page id
        // replaces it, and this reply completes whichever record is current at the time.
        try {
            TraceInfo info = TraceReport.getInstance().getCacheInfo("TRACE_FOR_LIST");
            // Records without a page id are skipped; queryProductList caches one only when its
            // pageid is non-empty.
            if (info == null || info.getPageid().equals(""))
                return;

            long now = System.currentTimeMillis();
            // Completion time is the milliseconds elapsed since the record's app time; for example
            // app time 10000 and now 10350 give 350.
            info.setCompletetime(now - info.getApptime());
            JSONArray jArray = new JSONArray();
            if (result != null) {

                // Each product adds one object holding only its id, so products "a" and "b" give
                // [{"prodId":"a"},{"prodId":"b"}]. A null result leaves the array as [].
                for (ProductInfo prod : result.getProductInfoList()) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("prodId", prod.productId);
                    jArray.put(jObject);
                }
            }

            info.setProdmsg(jArray.toString());
            info.setReturncode(String.valueOf(response.getResponseCode()));
            TraceReport.getInstance().doReport(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the 1060 reply from queryProductListChannels the same way as onQueryProductList. It
     * sends the same event ids -5 and -4 through the reporter's onQueryProductList, with its own
     * log and message text, and has no trace step.
     */
    private void onQueryProductListChannels(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        ProductListResult result = getResponseData(ProductListResult.class, response);
        CReportResponse reportResponse = new CReportResponse();
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            doQueryProductListHiidoCommon(reportResponse, request, requestParams);
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryProductChannelsList success");
                this.onSuccess(requestParams, result, null);

                if (iPayReporter != null) {
                    reportResponse.mEventId = "-5";
                    reportResponse.mEventaliae = "获取配置列表成功";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "onQueryProductListChannels success!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            } else {
                RLog.error(
                        TAG,
                        "onQueryProductChannelsList fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
                if (iPayReporter != null) {
                    reportResponse.mEventId = "-4";
                    reportResponse.mEventaliae = "获取配置列表失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = "onQueryProductListChannels fail!" + response.getMessage();
                    iPayReporter.onQueryProductList(reportResponse);
                }
            }
        }
    }

    /**
     * Fills the fields shared by both product-list reports: the delay since the request time,
     * service and function names from RouterInfoCenter for the request's command, the current page
     * id and the request's trace id. Any null argument leaves the report untouched. For example, a
     * request time of 5000 and a clock of 5240 give mDelay "240".
     */
    private void doQueryProductListHiidoCommon(CReportResponse reportResponse, IRequest request, RequestParams requestParams) {
        if (reportResponse == null || request == null || requestParams == null) {
            return;
        }

        long requestTime = requestParams.getRequestTime();
        long mDelay = System.currentTimeMillis() - requestTime;
        reportResponse.mDelay = mDelay + "";
        RouterInfo routerInfo = null;

        Context context = requestParams.getContext();
        if (context != null) {
            int reqCommand = request.getReqCommand();
            RLog.info(TAG, "doQueryProductListHiidoReport---getRouterInfo " + " cmd:" + requestParams.getCmd() + "iRequest.getReqCommand:" + reqCommand);
            // The lookup uses the application context, so any Context the caller stored works, an
            // Activity included.
            routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), reqCommand);
        } else {
            RLog.error(TAG, "doQueryProductListHiidoReport---context = null:");
        }

        // With no Context or no router entry, the constructor's default names are used.
        if (routerInfo == null) {
            reportResponse.mServiceName = mDefaultServiceName;
            reportResponse.mFunctionName = mDefaultFunctionName;
        } else {
            reportResponse.mServiceName = routerInfo.serviceName;
            reportResponse.mFunctionName = routerInfo.functionName;
        }

        // The page id comes from the last reportPayEntrancePage call, not from the pageid argument
        // of queryProductList.
        reportResponse.mPageId = mPageId;
        reportResponse.mConfigTraceId = requestParams.getTraceid();
    }

    /**
     * Handles the 1047 reply from GetUserCouponStore. Data plus success goes to the callback
     * through onSuccess; anything else goes through onFail with the response code and message.
     * This reply has no report and no trace.
     */
    private void onGetUserCouponStore(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        UserCouponStoreResult result = getResponseData(UserCouponStoreResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetUserCouponStore success");
                this.onSuccess(requestParams, result, null);
            } else {
                RLog.error(
                        TAG,
                        "onGetUserCouponStore fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1052 reply from GetChargeCouponDiscount with the same success and failure rule
     * as the coupon store reply.
     */
    private void onGetChargeCouponDiscount(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        CouponDiscountResult result = getResponseData(CouponDiscountResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetChargeCouponDiscount success");
                this.onSuccess(requestParams, result, null);
            } else {
                RLog.error(
                        TAG,
                        "onGetChargeCouponDiscount fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1026 reply from GetHasChargeInActivity with the same success and failure rule as
     * the coupon store reply.
     */
    private void onGetHasChargeInActivity(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        HasChargeInActivityResult result = getResponseData(HasChargeInActivityResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onGetHasChargeInActivity success");
                this.onSuccess(requestParams, result, null);
            } else {
                RLog.error(
                        TAG,
                        "onGetHasChargeInActivity fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1022 order reply. It builds the order report from the ChargeCurrencyReqParams
     * clone that doOrderRequest attached. It then either passes the reply straight to
     * dealOnOrderInter, or first shows the risk verification view when the result's expand carries
     * a challenge extension. The order trace is completed last, using the reply code.
     */
    private void onOrderProduct(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        PayOrderResult result = getResponseData(PayOrderResult.class, response);
        if (request == null)
            return;

        ChargeCurrencyReqParams chargeCurrencyReqParams = (ChargeCurrencyReqParams) request.getExtParam();
        CReportResponse reportResponse = new CReportResponse();
        // Stays 0 when the request has no params and is then logged as the delay.
        long mDelay = 0;

        if (chargeCurrencyReqParams != null) {
            // Source and uid come from the clone, so they match what doOrderRequest put on the
            // caller's params.
            reportResponse.mPaysource = chargeCurrencyReqParams.getFrom();
            reportResponse.mUid = chargeCurrencyReqParams.getUid();

            long requestTime = chargeCurrencyReqParams.getRequestTime();
            // The delay counts from the clone's requestTime, which doOrderRequest sets just before
            // sending. A risk resend keeps that time, so it then includes the verification.
            mDelay = System.currentTimeMillis() - requestTime;
            reportResponse.mDelay = mDelay + "";
            RouterInfo routerInfo = null;

            Context context = chargeCurrencyReqParams.getContext();
            if (context != null) {
                int reqCommand = request.getReqCommand();
                RLog.info(TAG, "onOrderProduct---getRouterInfo " + " cmd:" + chargeCurrencyReqParams.getCmd() + "iRequest.getReqCommand:" + reqCommand);
                // A command of 0 is looked up as 1022, so the router still finds the order entry.
                routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), reqCommand == 0 ? 1022 : reqCommand);
            } else {
                RLog.error(TAG, "onOrderProduct---context = null:");
            }

            if (routerInfo == null) {
                reportResponse.mServiceName = mDefaultServiceName;
                reportResponse.mFunctionName = mDefaultFunctionName;
            } else {
                reportResponse.mServiceName = routerInfo.serviceName;
                reportResponse.mFunctionName = routerInfo.functionName;
            }
        }

        RLog.info(TAG, "onOrderProduct---mDefalutServiceName:" + mDefaultServiceName + "---mDefalutFunctionName:" + mDefaultFunctionName + "---mServiceName:" + reportResponse.mServiceName + "---mFunctionName:" + reportResponse.mFunctionName);

        if (result != null) {
            reportResponse.mOrderId = result.getOrderId();
        }

        // Both the risk branch and dealOnOrderInter need the params and a parsed result.
        if (null != chargeCurrencyReqParams && null != result) {
            // An empty or absent challenge extension (see getChallengeExtension) means there is no
            // risk check, so the reply is handled at once.
            final String challengeExtension = getChallengeExtension(result.getExpand());
            if (null == challengeExtension || challengeExtension.equals("")) {
                dealOnOrderInter(response, chargeCurrencyReqParams, result, request, reportResponse, mDelay);
            } else {
                // Verification is asynchronous. Its callback decides the outcome after this
                // method, including the trace step below, has already run.
                RiskImpl.getRiskImpl().showVerifyViewWithInfoString(challengeExtension, (verifytoken, code) -> {
                    if (code == 0) {
                        // Verification code 0 sends the same clone again as a new 1022 request.
                        // That reply comes back through onOrderProduct with the original
                        // requestTime and callback, and a second challenge in it would show the
                        // view again.
                        IRequest riskRequest = revenueService.obtainRequest(1022, chargeCurrencyReqParams);
                        riskRequest.setExtParam(chargeCurrencyReqParams);
                        revenueService.sendRequest(riskRequest);
                    } else {
                        // map the risk verify failure code to the revenue error code
                        int revenueCode;
                        // For example, verify code -3 gives -713, -4 gives -714, and -1 or any
                        // other non-zero code gives -711. The response message is kept.
                        switch (code) {
                            case -4:
                                revenueCode = -714;
                                break;
                            case -3:
                                revenueCode = -713;
                                break;
                            case -2:
                                revenueCode = -712;
                                break;
                            default:
                                revenueCode = -711;
                                break;
                        }
                        RLog.error(TAG, "onOrderProduc -- order fail！trigger risk," +
                                        "but verify fail! verify fail code = %d, code = %d, errMsg = %s",
                                code, response.getResponseCode(), response.getMessage());
                        // The failure bean carries only the product id, request time and
                        // ORDER_FAIL status, since no order exists yet.
                        PayCallBackBean payCallBackBean = new PayCallBackBean(null, chargeCurrencyReqParams.getProductId(), null, chargeCurrencyReqParams.getRequestTime(), null, null, null, null, PurchaseStatus.ORDER_FAIL);
                        onFail(request.getReqSeq(), revenueCode, response.getMessage(), chargeCurrencyReqParams.getCallback(), payCallBackBean);
                    }
                });
            }

        }

        if (result != null) {
            reportResponse.mOrderId = result.getOrderId();
            try {
                TraceInfo info = TraceReport.getInstance().getCacheInfo("TRACE_FOR_ORDER");
                // Only a record cached by doOrderRequest (act type event_order_request) is
                // completed. A record of another act type under this key is left alone.
                if (info != null && info.getActtype().equals("event_order_request")) {
                    long now = System.currentTimeMillis();
                    info.setCompletetime(now - info.getApptime());
                    info.setOrderid(result.getOrderId());
                    info.setUrl(result.getPayUrl());
                    // Only response code 1 counts as Success, so a reply with code 0 is traced as
                    // Fail and logged just below.
                    info.setResult(response.getResponseCode() == 1 ? "Success" : "Fail");
                    info.setReturncode(String.valueOf(response.getResponseCode()));
                    TraceReport.getInstance().onOrderResult(info);
                }

                if (info != null && response.getResponseCode() == 0) {
                    RLog.error(TAG, "onOrderProduct resp code=0, acttype=" + info.getActtype());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an order reply into the next step. On success it either answers PAYTM_PAY directly, or
     * for other pay types reports ORDER_SUCCESS and launches the pay method through
     * PayCallbackProxy. On failure it reports ORDER_FAIL and the error. The success path needs
     * isSuccess plus non-null params and result.
     */
    private void dealOnOrderInter(IResponse response, ChargeCurrencyReqParams chargeCurrencyReqParams, PayOrderResult result, IRequest request, CReportResponse reportResponse, long mDelay) {
        if (response.isSuccess() && chargeCurrencyReqParams != null && result != null) {
            RLog.info(TAG, "onOrderProduct --- order sucess! orderid = %s ,uid = %s , mDelay = %d", result.getOrderId(), chargeCurrencyReqParams.getUid(), mDelay);
            // The pay URL doubles as the payload handed to the pay method; its chOrderId field
            // names the channel order in callbacks and local records.
            String payload = result.getPayUrl();
            String chOrderid = getChOrderidByPayload(payload);
            // The ORDER_SUCCESS bean carries the server order id, product id, request time,
            // chOrderId and payload; store order id and purchase data are still unknown.
            PayCallBackBean payCallBackBean = new PayCallBackBean(result.getOrderId(), chargeCurrencyReqParams.getProductId(), null, chargeCurrencyReqParams.getRequestTime(), chOrderid, payload, null, null, PurchaseStatus.ORDER_SUCCESS);
            // PAYTM_PAY ends at the order: the callback gets the PayOrderResult itself through
            // onSuccess on the main thread. There is no ORDER_SUCCESS status and no pay method is
            // launched here.
            if (chargeCurrencyReqParams.getPayType() == PayType.PAYTM_PAY) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ((IPayCallback) chargeCurrencyReqParams.getCallback()).onSuccess(result, payCallBackBean);
                } else {
                    ThreadPool.getDefault().mainThreadIO().execute(() -> ((IPayCallback) chargeCurrencyReqParams.getCallback()).onSuccess(result, payCallBackBean));
                }

            } else {
                // Saves the ORDER_SUCCESS stage for GOOGLE_PLAY, so that queryHangJobsByLocalCache
                // can later match this order to a store purchase by chOrderId.
                if (chargeCurrencyReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                    PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                    purchaseStatusInfo.uid = chargeCurrencyReqParams.getUid();
                    // Stages are stored as PurchaseStatus codes. Later stages (PAY_START,
                    // PAY_SUCCESS, REPORT_SUCCESS, REPORT_FAIL) are saved with the same uid,
                    // product and order, or are deleted after consumption.
                    purchaseStatusInfo.status = PurchaseStatus.ORDER_SUCCESS.getCode();
                    // getCHOrderId and getChOrderidByPayload both yield "" when the payload is not
                    // JSON or has no chOrderId.
                    purchaseStatusInfo.chorderid = getCHOrderId(payload);
                    purchaseStatusInfo.productId = chargeCurrencyReqParams.getProductId();
                    purchaseStatusInfo.orderId = result.getOrderId();
                    PurchaseStatusImpl.savePurchaseStatus(chargeCurrencyReqParams.getContext(), purchaseStatusInfo);
                }

                // The account id goes to the pay method unless closeRiskEnhance is exactly "true";
                // "TRUE", "1" or null keep it true.
                boolean isSetAccountId = true;
                String closeRiskEnhance = result.getCloseRiskEnhance();
                if (null != closeRiskEnhance && closeRiskEnhance.equals("true")) {
                    isSetAccountId = false;
                }
                // The callback stored on the params is always cast to IPayCallback here, since
                // doOrderRequest is the only sender of this command and stores an IPayCallback.
                IPayCallback payCallback = (IPayCallback) chargeCurrencyReqParams.getCallback();
                if (null != payCallback) {
                    // ORDER_SUCCESS is announced before the pay method starts, so the caller sees
                    // it before any PAY_START.
                    payCallback.onPayStatus(PurchaseStatus.ORDER_SUCCESS, payCallBackBean);
                }
                Context context = chargeCurrencyReqParams.getContext();
                // The pay method is launched only with an Activity; otherwise the order is only
                // logged.
                if (context instanceof Activity) {
                    // PayCallbackProxy carries the order id and payload forward, so the later
                    // purchase report for this payment points at the server order just created.
                    requestPay((Activity) context, chargeCurrencyReqParams, chargeCurrencyReqParams.getPayType(), chargeCurrencyReqParams.getProductId(), payload, isSetAccountId, new PayCallbackProxy(chargeCurrencyReqParams.getPayType(), result.getOrderId(), chargeCurrencyReqParams, payload,
                            payCallback));
                } else {
                    RLog.error(TAG, "dealOnOrderInter -- context error!");
                    Log.e(TAG, "dealOnOrderInter -- context error!");
                }
            }

            // Event "1" marks a successful order, whatever the pay type.
            if (iPayReporter != null) {
                reportResponse.mEventId = "1";
                reportResponse.mEventaliae = "支付下单成功";
                reportResponse.mErrCode = response.getResponseCode() + "";
                reportResponse.mErrMsg = "order success!" + response.getMessage();
                iPayReporter.onOrderResult(reportResponse);
            }
        } else {
            // The detailed log needs both params and result; otherwise only the code and message
            // are logged.
            if (chargeCurrencyReqParams != null && result != null) {
                RLog.error(
                        TAG,
                        "onOrderProduct -- order fail! orderid = %s ,uid = %s , mDelay = %d, code = %d, errMsg = %s",
                        result.getOrderId(),
                        chargeCurrencyReqParams.getUid(),
                        mDelay,
                        response.getResponseCode(),
                        response.getMessage());

            } else {
                RLog.error(
                        TAG,
                        "onOrderProduc -- order fail ! code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
            }

            // Without params there is no callback to reach, and nothing is reported.
            if (chargeCurrencyReqParams != null) {
                PayCallBackBean payCallBackBean = new PayCallBackBean(null, chargeCurrencyReqParams.getProductId(), null, chargeCurrencyReqParams.getRequestTime(), null, null, null, null, PurchaseStatus.ORDER_FAIL);
                // PAYTM_PAY callers get onFail here directly; every pay type then gets the
                // ORDER_FAIL status below.
                if (chargeCurrencyReqParams.getPayType() == PayType.PAYTM_PAY) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        ((IPayCallback) chargeCurrencyReqParams.getCallback()).onFail(response.getResponseCode(), response.getMessage(), null);
                    } else {
                        ThreadPool.getDefault().mainThreadIO().execute(() -> ((IPayCallback) chargeCurrencyReqParams.getCallback()).onFail(response.getResponseCode(), response.getMessage(), payCallBackBean));
                    }
                }

                IPayCallback payCallback = (IPayCallback) chargeCurrencyReqParams.getCallback();

                // The status goes out for every pay type, after any direct PAYTM_PAY onFail and
                // before the generic onFail below.
                if (payCallback != null) {
                    payCallback.onPayStatus(PurchaseStatus.ORDER_FAIL, payCallBackBean);
                }
                // A Paytm callback has had its onFail above.
                if (chargeCurrencyReqParams.getPayType() != PayType.PAYTM_PAY) {
                    this.onFail(request.getReqSeq(), response.getResponseCode(), response.getMessage(), chargeCurrencyReqParams.getCallback(), payCallBackBean);
                }
                // The same report object is sent twice: first as order failure "2", then
                // relabelled "101" for the purchase summary, with the same code and message.
                String errMsg = "order fail, failReason:" + response.getMessage();
                if (iPayReporter != null) {
                    reportResponse.mEventId = "2";
                    reportResponse.mEventaliae = "支付下单失败";
                    reportResponse.mErrCode = response.getResponseCode() + "";
                    reportResponse.mErrMsg = errMsg;
                    iPayReporter.onOrderResult(reportResponse);

                    //上报购买业务
                    reportResponse.mEventId = "101";
                    reportResponse.mEventaliae = "购买业务失败";
                    iPayReporter.onPurchaseSummaryResult(reportResponse);
                }

                // The cloud log joins the code, message, params and, when there is one, the result
                // text through combiCloudLogString.
                String cloudLog = "";
                if (result != null) {
                    cloudLog = this.combiCloudLogString(response.getResponseCode(), errMsg, chargeCurrencyReqParams.toString(), result.toString());
                } else {
                    cloudLog = this.combiCloudLogString(response.getResponseCode(), errMsg, chargeCurrencyReqParams.toString(), "");
                }

                CloudLogHelper.sendLog("onOrderProduct", cloudLog);
            }
        }
    }

    /**
     * Handles the 1005 reply from queryMyBalance. Success delivers the MyBalanceResult; failure
     * delivers the response code and message.
     */
    private void onQueryUserAccount(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        MyBalanceResult result = getResponseData(MyBalanceResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                this.onSuccess(requestParams, result, null);
                RLog.info(TAG, "onQueryUserAccount success");
            } else {
                RLog.error(
                        TAG,
                        "onQueryUserAccount fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                // Failures carry no bean; only the code and server message reach the caller.
                this.onFail("", response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1046 reply from queryRevenueRecordByUid with the same success and failure rule
     * as the balance reply.
     */
    private void onQueryUserAccountHistory(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        RevenueRecordResult result = getResponseData(RevenueRecordResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                RLog.info(TAG, "onQueryUserAccountHistory success");
                this.onSuccess(requestParams, result, null);
            } else {
                RLog.error(
                        TAG,
                        "onQueryUserAccountHistory fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail("", response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1045 reply to either reportPurchase overload. Purchase time, store order id,
     * chOrderId and payload are read from the request's purchase data. Code -20 counts as
     * accepted, like success. In that case the GOOGLE_PLAY record moves to REPORT_SUCCESS, the
     * callback is told, and a one-time purchase is consumed through the pay method's doHangJob.
     * Any other outcome records REPORT_FAIL (or deletes the record for -10), fails the callback
     * and reports events 7 and 101. The pay-token trace is completed last in every case.
     */
    private void onReportPurchase(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        ReportPurchaseResult result = getResponseData(ReportPurchaseResult.class, response);
        if (request == null)
            return;

        ReportPurchaseReqParams reportPurchaseReqParams = (ReportPurchaseReqParams) request.getExtParam();
        CReportResponse reportResponse = new CReportResponse();
        // Defaults used when the request has no params: empty ids, uid 0 and times 0.
        String orderId = "";
        long uid = 0;
        String gpOrderId = "";
        String chorderid = "";
        String payload = "";
        long purchaseTime = 0;
        long mDelay = 0;

        if (reportPurchaseReqParams != null) {
            // Each getter returns "" or 0 when the data is not JSON or lacks the field, so a
            // partial purchase still reaches the report.
            purchaseTime = getPurchaseTime(reportPurchaseReqParams.getData());
            gpOrderId = getGPOrderId(reportPurchaseReqParams.getData());
            chorderid = getCHOrderId(reportPurchaseReqParams.getData());
            payload = getPayLoad(reportPurchaseReqParams.getData());
            // The delay counts from the report request's time, which reportPurchase stamps just
            // before sending.
            mDelay = System.currentTimeMillis() - reportPurchaseReqParams.getRequestTime();
            reportResponse.mPurchaseTime = purchaseTime + "";
            reportResponse.mGPOrderId = gpOrderId;
            reportResponse.mPaysource = reportPurchaseReqParams.getFrom();
            reportResponse.mUid = reportPurchaseReqParams.getUid();
            reportResponse.mDelay = mDelay + "";
            reportResponse.mPayTraceId = reportPurchaseReqParams.getTraceid();
            reportResponse.mPageId = mPageId;
            orderId = reportPurchaseReqParams.getOrderId();
            uid = reportPurchaseReqParams.getUid();
            // The server order id was copied onto the report params by reportPurchase, or stays
            // unset for a recovered purchase that had none.
            reportResponse.mOrderId = reportPurchaseReqParams.getOrderId();
            RouterInfo routerInfo = null;
            Context context = reportPurchaseReqParams.getContext();

            if (context != null) {
                int reqCommand = request.getReqCommand();
                RLog.info(TAG, "onReportPurchase---getRouterInfo" + "  req.getCmd:" + reportPurchaseReqParams.getCmd() + "iRequest.getReqCommand:" + reqCommand);
                // A command of 0 is looked up as 1045.
                routerInfo = RouterInfoCenter.getRouterInfo(context.getApplicationContext(), reqCommand == 0 ? 1045 : reqCommand);
            }

            if (routerInfo == null) {
                reportResponse.mServiceName = mDefaultServiceName;
                reportResponse.mFunctionName = mDefaultFunctionName;
            } else {
                reportResponse.mServiceName = routerInfo.serviceName;
                reportResponse.mFunctionName = routerInfo.functionName;
            }
            RLog.info(TAG, "onReportPurchase---mDefalutServiceName:" + mDefaultServiceName + "---mDefalutFunctionName:" + mDefaultFunctionName + "---mRealFunctionName:" + reportResponse.mServiceName + "---mRealFunctionName:" + reportResponse.mFunctionName);
            RLog.info(
                    TAG,
                    "onReportPurchase-reportResult - delay = %s, orderid = %s, uid = %s, purchaseTime = %s, gpOrderId = %s",
                    mDelay,
                    reportPurchaseReqParams.getOrderId(),
                    reportPurchaseReqParams.getUid(),
                    purchaseTime,
                    gpOrderId);

        }

        // Effectively final copies. The originals are assigned twice above, so the anonymous
        // consume callback below can capture only these.
        String orderIdReport = orderId;
        long uidReport = uid;
        String gpOrderIdReport = gpOrderId;
        long purchaseTimeReport = purchaseTime;
        String chorderidReport = chorderid;
        String payloadReport = payload;
        // Besides success, -20 counts as accepted. Either case also needs a parsed result and the
        // params.
        if ((response.isSuccess() || -20 == response.getResponseCode()) && null != result && null != reportPurchaseReqParams) {
            if (reportPurchaseReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                purchaseStatusInfo.uid = reportPurchaseReqParams.getUid();
                purchaseStatusInfo.status = PurchaseStatus.REPORT_SUCCESS.getCode();
                purchaseStatusInfo.productId = reportPurchaseReqParams.getProductid();
                // The chOrderId recorded here comes from the purchase data sent, which
                // reportPurchase may have filled from the stored payload.
                purchaseStatusInfo.chorderid = chorderidReport;
                purchaseStatusInfo.orderId = orderId;
                purchaseStatusInfo.purchaseData = result.getPurchaseData();
                purchaseStatusInfo.purchaseSign = result.getPurchaseSign();
                PurchaseStatusImpl.savePurchaseStatus(reportPurchaseReqParams.getContext(), purchaseStatusInfo);
            }
            // The REPORT_SUCCESS bean carries the signed purchase data and signature returned by
            // the server reply, not the ones sent.
            PayCallBackBean payCallBackBean = new PayCallBackBean(orderId, reportPurchaseReqParams.getProductid(), gpOrderId, purchaseTime, chorderidReport, payloadReport, result.getPurchaseData(), result.getPurchaseSign(), PurchaseStatus.REPORT_SUCCESS);
            // Only an IPayCallback gets status updates; DoHangJobProxy, set by doHangJob, is a
            // plain IResult and gets none.
            if (reportPurchaseReqParams.getCallback() instanceof IPayCallback) {
                IPayCallback payCallback = (IPayCallback) reportPurchaseReqParams.getCallback();
                payCallback.onPayStatus(PurchaseStatus.REPORT_SUCCESS, payCallBackBean);
            }
            RLog.info(
                    TAG,
                    "onReportPurchase-reportResult: success  orderid= %s ," +
                            "delay = %s ,uid = %s, purchaseTime = %s, gpOrderId = %s ， SubscriptionType = %s",
                    reportPurchaseReqParams.getOrderId(),
                    mDelay,
                    reportPurchaseReqParams.getUid(),
                    purchaseTime,
                    gpOrderId,
                    reportPurchaseReqParams.getSubscriptionType());

            // For -20 the callback gets onFail with the bean, even though the report counts as
            // accepted. A DoHangJobProxy therefore sees -20 and takes its already-reported branch.
            if (-20 == response.getResponseCode()) {
                this.onFail("", response.getResponseCode(), "already reported! consumeOrder directly，code = -20!", reportPurchaseReqParams.getCallback(), payCallBackBean);
            } else {
                this.onSuccess(reportPurchaseReqParams, "Report Purchase Success!", payCallBackBean);
            }

            // Only one-time purchases (type 0) are consumed here; subscriptions stop after the
            // report.
            if (reportPurchaseReqParams.getSubscriptionType() == 0) {
                // The pay method was stored on the params by reportPurchase or doHangJob before
                // the request was sent.
                final IPayMethod iPayMethod = reportPurchaseReqParams.getPayMethod();
                long dohangRequestTime = System.currentTimeMillis();
                String hangJobOrderId = orderId;
                // Consumption uses the purchase data and signature from the server reply, and
                // reports under the order id the request carried.
                iPayMethod.doHangJob(
                        reportPurchaseReqParams.getContext(),
                        reportPurchaseReqParams.getOrderId(),
                        new PurchaseInfo(result.getPurchaseData(), result.getPurchaseSign()),
                        new IResult<String>() {

                            @Override
                            public void onSuccess(String resultJob, PayCallBackBean payCallBackBean) {
                                // Once the purchase is consumed, the GOOGLE_PLAY record for this
                                // product, uid and order is deleted, which ends local tracking of
                                // the purchase.
                                if (reportPurchaseReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                                    PurchaseStatusImpl.deletePurchaseStatus(reportPurchaseReqParams.getContext(), reportPurchaseReqParams.getProductid(), reportPurchaseReqParams.getUid(), hangJobOrderId);
                                }
                                // The delay here counts from the start of the consume call, not
                                // from the report request.
                                long mDelay = System.currentTimeMillis() - dohangRequestTime;
                                // reportResponse is shared with the event 6 and 100 reports below.
                                // When this callback runs, it overwrites those fields before
                                // sending event 8.
                                reportResponse.mServiceName = mDefaultServiceName;
                                reportResponse.mFunctionName = mDefaultFunctionName;
                                reportResponse.mPurchaseTime = purchaseTimeReport + "";
                                reportResponse.mGPOrderId = gpOrderIdReport;
                                reportResponse.mUid = uidReport;
                                reportResponse.mDelay = mDelay + "";
                                reportResponse.mEventId = "8";
                                reportResponse.mEventaliae = "继续完成未完成的订单成功 ";
                                reportResponse.mErrCode = "0";
                                reportResponse.mErrMsg = "dohangJob successdata:" + result.getPurchaseData() + "sign:" + result.getPurchaseSign();
                                iPayReporter.onDoHangJob(reportResponse);
                                RLog.info(
                                        TAG,
                                        "dohangJob success: delay= %s, orderid= %s, uid= %s, purchaseTime = %s, gpOrderId = %s",
                                        mDelay,
                                        orderIdReport,
                                        uidReport,
                                        purchaseTimeReport,
                                        gpOrderIdReport);
                                if (reportPurchaseReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                                    PurchaseStatusImpl.deletePurchaseStatus(reportPurchaseReqParams.getContext(), reportPurchaseReqParams.getProductid(), reportPurchaseReqParams.getUid(), hangJobOrderId);
                                }
                            }

                            // A failed consume leaves the GOOGLE_PLAY record at REPORT_SUCCESS, so
                            // the local-cache hang-job methods can still find the purchase.
                            @Override
                            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                                long mDelay = System.currentTimeMillis() - dohangRequestTime;
                                reportResponse.mServiceName = mDefaultServiceName;
                                reportResponse.mFunctionName = mDefaultFunctionName;
                                reportResponse.mPurchaseTime = purchaseTimeReport + "";
                                reportResponse.mGPOrderId = gpOrderIdReport;
                                reportResponse.mUid = uidReport;
                                reportResponse.mDelay = mDelay + "";
                                reportResponse.mEventId = "9";
                                reportResponse.mEventaliae = "继续完成未完成的订单失败";
                                reportResponse.mErrCode = code + "";
                                // The failure message embeds the purchase data and signature, for
                                // example "dohangJob fail,failReason:x" followed by the data and
                                // sign.
                                reportResponse.mErrMsg = "dohangJob fail,failReason:" + failReason + "data:" + result.getPurchaseData() + "sign:" + result.getPurchaseSign();
                                iPayReporter.onDoHangJob(reportResponse);
                                RLog.error(
                                        TAG,
                                        "dohangJob fail code = %d, errMsg = %s, orderid= %s, uid= %s, delay= %s, purchaseTime = %s, gpOrderId = %s",
                                        code,
                                        failReason,
                                        orderIdReport,
                                        uidReport,
                                        mDelay,
                                        purchaseTimeReport,
                                        gpOrderIdReport);

                                if (null != reportPurchaseReqParams && null != response) {
                                    String errMsg = "dohangJob fail! failReason:" + failReason;
                                    String cloudlog = combiCloudLogString(code, errMsg, reportPurchaseReqParams.toString(), "");
                                    CloudLogHelper.sendLog("onDoHandJob", cloudlog);
                                }
                            }
                        }
                );
            }

            // Event 6 notes whether the reply was a plain success or -20. The same object is then
            // sent again as summary "100".
            if (iPayReporter != null) {
                reportResponse.mEventId = "6";
                reportResponse.mEventaliae = "凭证上报成功";
                reportResponse.mErrCode = response.getResponseCode() + "";
                if (-20 == response.getResponseCode()) {
                    reportResponse.mErrMsg = "already report success,consumeOrder directly，code = -20!:" + response.getMessage();
                } else {
                    reportResponse.mErrMsg = "purchase report success:" + response.getMessage();
                }
                iPayReporter.onPurchaseReportResult(reportResponse);

                //上报购买业务
                reportResponse.mEventId = "100";
                reportResponse.mEventaliae = "购买业务成功";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
            }

        } else {
            // Failure path: any code other than success and -20, or a reply with no parsed result.
            RLog.error(
                    TAG,
                    "onReportPurchase fail code = %d, errMsg = %s, orderid= %s, uid= %s, delay= %s, purchaseTime = %s, gpOrderId = %s",
                    response.getResponseCode(),
                    response.getMessage(),
                    orderId,
                    uidReport,
                    mDelay,
                    purchaseTime,
                    gpOrderId);
            // With a result, the bean carries the signed purchase data and the GOOGLE_PLAY record
            // moves to REPORT_FAIL. Without one, the bean holds only ids, time and payload.
            PayCallBackBean payCallBackBean = null;
            if (null != result) {
                payCallBackBean = new PayCallBackBean(orderId, reportPurchaseReqParams.getProductid(), gpOrderId, purchaseTime, chorderidReport, payload, result.getPurchaseData(), result.getPurchaseSign(), PurchaseStatus.REPORT_FAIL);
                // Code -10 is not stored as REPORT_FAIL; the record is deleted below instead, so
                // the purchase leaves local tracking.
                if (response.getResponseCode() != -10) {
                    if (reportPurchaseReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                        PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                        purchaseStatusInfo.uid = reportPurchaseReqParams.getUid();
                        purchaseStatusInfo.status = PurchaseStatus.REPORT_FAIL.getCode();
                        purchaseStatusInfo.productId = reportPurchaseReqParams.getProductid();
                        purchaseStatusInfo.chorderid = chorderidReport;
                        purchaseStatusInfo.orderId = orderId;
                        purchaseStatusInfo.purchaseData = result.getPurchaseData();
                        purchaseStatusInfo.purchaseSign = result.getPurchaseSign();
                        PurchaseStatusImpl.savePurchaseStatus(reportPurchaseReqParams.getContext(), purchaseStatusInfo);
                    }
                } else {
                    // The purchase for a -10 order is still passed to the caller's bean, but no
                    // local stage is written for it.
                    RLog.info(TAG, "-10 order:" + orderId);
                }
            } else {
                payCallBackBean = new PayCallBackBean(orderId, reportPurchaseReqParams.getProductid(), gpOrderId, purchaseTime, null, payload, null, null, PurchaseStatus.REPORT_FAIL);
            }
            // The -10 deletion runs whether or not a result was parsed, and only touches
            // GOOGLE_PLAY records.
            if (response.getResponseCode() == -10) {
                if (reportPurchaseReqParams.getPayType() == PayType.GOOGLE_PLAY) {
                    PurchaseStatusImpl.deletePurchaseStatus(reportPurchaseReqParams.getContext(), reportPurchaseReqParams.getProductid(), reportPurchaseReqParams.getUid(), orderId);
                }
                RLog.info(TAG, "delete -10 order:" + orderId);
            }
            // The callback always gets the failure, with the message prefixed "purchase report
            // fail:"; for example the message "timeout" becomes "purchase report fail:timeout".
            this.onFail("", response.getResponseCode(), "purchase report fail:" + response.getMessage(), reportPurchaseReqParams.getCallback(), payCallBackBean);

            if (iPayReporter != null) {
                reportResponse.mEventId = "7";
                reportResponse.mEventaliae = "凭证上报失败";
                reportResponse.mErrCode = response.getResponseCode() + "";
                reportResponse.mErrMsg = "purchase report fail:" + response.getMessage();
                iPayReporter.onPurchaseReportResult(reportResponse);

                //上报购买业务
                reportResponse.mEventId = "101";
                reportResponse.mEventaliae = "购买业务失败";
                iPayReporter.onPurchaseSummaryResult(reportResponse);
            }

            // The cloud log is sent only when a result exists.
            if (null != reportPurchaseReqParams && null != response && null != result) {
                String errMsg = "reportPurchase fail! failReason:" + response.getMessage();
                String cloudlog = combiCloudLogString(response.getResponseCode(), errMsg, reportPurchaseReqParams.toString(), result.toString());
                CloudLogHelper.sendLog("onReportPurchase", cloudlog);
            }

            // REPORT_FAIL status comes after onFail, and again only to IPayCallback callbacks.
            if (null != reportPurchaseReqParams) {
                if (null != reportPurchaseReqParams.getCallback() && reportPurchaseReqParams.getCallback() instanceof IPayCallback) {
                    IPayCallback payCallback = (IPayCallback) reportPurchaseReqParams.getCallback();
                    payCallback.onPayStatus(PurchaseStatus.REPORT_FAIL, payCallBackBean);
                }
            }

        }
        // Completes the pay-token trace cached by reportPurchase. Codes 1 and -20 count as
        // Success; any other code counts as Fail.
        try {
            TraceInfo info = TraceReport.getInstance().getCacheInfo("TRACE_FOR_PAY_TOKEN");
            if (info != null) {
                long now = System.currentTimeMillis();
                info.setCompletetime(now - info.getApptime());
                int code = response.getResponseCode();
                info.setReturncode(String.valueOf(code));
                info.setResult(code == 1 || code == -20 ? "Success" : "Fail");

                TraceReport.getInstance().doReport(info);
            }
        } catch (Exception e) {
            RLog.error(TAG, "TraceReport d token error.", e);
            e.printStackTrace();
        }
    }

    /**
     * Handles a pushed charge message (command 40423898). A message without data is dropped.
     * Listeners are called on the main thread, directly when already there.
     */
    private void onCurrencyChargeMessage(@NotNull IResponse response) {
        CurrencyChargeMessage result = getResponseData(CurrencyChargeMessage.class, response);
        if (result == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.onCurrencyChargeMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(() -> this.onCurrencyChargeMessage(result));
        }
    }

    /**
     * Iterates the live list. A listener that adds or removes a listener while being notified
     * makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void onCurrencyChargeMessage(@NotNull CurrencyChargeMessage result) {
        Iterator<IAppPayServiceListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IAppPayServiceListener listener = iterator.next();
            listener.onCurrencyChargeMessage(result);
        }

    }

    /**
     * Handles pushed consume-confirm messages (40423235) the same way as charge messages.
     */
    private void onConsumeConfirmMessage(@NotNull IResponse response) {
        ConsumeConfirmMessage result = getResponseData(ConsumeConfirmMessage.class, response);
        if (result == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.onConsumeConfirmMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(() -> this.onConsumeConfirmMessage(result));
        }
    }

    /**
     * Handles pushed account-delay messages (40424536) the same way as charge messages.
     */
    private void onAccountDelayMessage(@NotNull IResponse response) {
        AccountDelayMessage result = getResponseData(AccountDelayMessage.class, response);
        if (result == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.onAccountDelayMessage(result);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(() -> this.onAccountDelayMessage(result));
        }
    }

    /**
     * Same iteration rule as for charge messages; listeners must not change the list while being
     * notified.
     */
    private void onAccountDelayMessage(@NotNull AccountDelayMessage result) {
        Iterator<IAppPayServiceListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IAppPayServiceListener listener = iterator.next();
            listener.onAccountDelayMessage(result);
        }

    }

    /**
     * Handles the 1025 reply from exchangeCurrency. Success delivers the ExchangeResult; failure
     * delivers the response code and message.
     */
    private void onExchangeCurrency(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        ExchangeResult result = getResponseData(ExchangeResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                this.onSuccess(requestParams, result, null);
                RLog.info(TAG, "onExchangeCurrency success");
            } else {
                RLog.error(
                        TAG,
                        "onExchangeCurrency fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail("", response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Handles the 1054 reply from queryRechargeHistory with the same success and failure rule as
     * the exchange reply.
     */
    private void onQueryRechargeHistory(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        RechargeHistoryResult result = getResponseData(RechargeHistoryResult.class, response);
        if (request != null) {
            RequestParams requestParams = (RequestParams) request.getExtParam();
            if (response.isSuccess() && result != null) {
                this.onSuccess(requestParams, result, null);
                RLog.info(TAG, "onQueryRechargeHistory success");
            } else {
                RLog.error(
                        TAG,
                        "onQueryRechargeHistory fail code = %d, errMsg = %s",
                        response.getResponseCode(),
                        response.getMessage());
                this.onFail("", response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
            }
        }
    }

    /**
     * Same iteration rule as for charge messages.
     */
    private void onConsumeConfirmMessage(@NotNull ConsumeConfirmMessage result) {
        Iterator<IAppPayServiceListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IAppPayServiceListener listener = iterator.next();
            listener.onConsumeConfirmMessage(result);
        }
    }

    /**
     * Dispatches by command. 1005 to 1060 are replies to the requests this class sends with the
     * same numbers. The three large codes are messages routed to listeners. Any other command
     * fails the request's callback through onErrorResponse.
     */
    @Override
    public void onRevenueResponse(int msgCmd, @NotNull IResponse response) {
        RLog.info(TAG, "onRevenueResponse command = %d", msgCmd);
        switch (msgCmd) {
            case 1005:
                this.onQueryUserAccount(response);
                break;
            case 1021:
                this.onQueryProductList(response);
                break;
            case 1022:
                this.onOrderProduct(response);
                break;
            case 1025:
                this.onExchangeCurrency(response);
                break;
            case 1026:
                this.onGetHasChargeInActivity(response);
                break;
            case 1045:
                this.onReportPurchase(response);
                break;
            case 1046:
                this.onQueryUserAccountHistory(response);
                break;
            case 1047:
                this.onGetUserCouponStore(response);
                break;
            case 1052:
                this.onGetChargeCouponDiscount(response);
                break;
            case 1054:
                this.onQueryRechargeHistory(response);
                break;
            case 1060:
                this.onQueryProductListChannels(response);
                break;
            // These three commands have no request of their own. Their handlers read only the
            // response data and pass it to listeners.
            case 40423235:
                this.onConsumeConfirmMessage(response);
                break;
            case 40423898:
                this.onCurrencyChargeMessage(response);
                break;
            case 40424536:
                this.onAccountDelayMessage(response);
                break;
            default:
                this.onErrorResponse(response);
        }

    }

    /**
     * Fails the request's callback with the response code and message; a response without a
     * request is only logged. The ext param must be a RequestParams, as every sender in this class
     * stores one.
     */
    private void onErrorResponse(@NotNull IResponse response) {
        IRequest request = response.getRequest();
        RLog.info(TAG, "---onErrorRespone---");
        if (request != null) {
            RLog.info(TAG, "---onErrorRespone---onFail：" + response.getResponseCode());
            RequestParams requestParams = (RequestParams) request.getExtParam();
            this.onFail("", response.getResponseCode(), response.getMessage(), requestParams.getCallback(), null);
        }
    }

    /**
     * Sends 1021 with a fresh request time and trace id. onQueryProductList reads them back for
     * the delay and the config trace id in its report.
     */
    @Override
    public void queryProductList(
            @NonNull QueryCurrencyReqParams params,
            @NonNull String pageid,
            IResult<ProductListResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        params.setRequestTime(System.currentTimeMillis());
        params.setTraceid(TraceIdUtil.newTraceId());
        IRequest iRequest =
                this.revenueService.obtainRequest(1021, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);

        try {
            // With a page id, a "1003" trace record is cached under TRACE_FOR_LIST, and the
            // request sequence is mapped to that key, so onQueryProductList or onRequestError can
            // complete it. An empty page id skips tracing entirely.
            if (!pageid.equals("")) {
                TraceReport.Companion.setPageId(pageid);
                TraceInfo info = new TraceInfo("1003");
                long now = System.currentTimeMillis();
                info.setApptime(now);
                info.setClientversion(params.getClientVersion());
                // Caching under the fixed key replaces any record left by an earlier product-list
                // query.
                TraceReport.getInstance().setCacheInfo("TRACE_FOR_LIST", info);
                TraceReport.getInstance().setCacheReq(iRequest.getReqSeq(), "TRACE_FOR_LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 3 fail errMsg = %s", e.getMessage());
        }
    }

    /**
     * Builds a ProductListResult from a bundled asset file instead of the server, synchronously on
     * the calling thread. A null callback returns silently. A null context or an empty file name
     * fails with -1, as does any read or parse error, with the exception message.
     */
    @Override
    public void queryLocalProductList(
            @NonNull String assetFileName,
            Context context,
            IResult<ProductListResult> iResult) {
        if (null == iResult) {
            RLog.error(TAG, "queryLocalProductList: callback is null, return.");
            return;
        }
        if ((context == null) || assetFileName.isEmpty()) {
            RLog.error(TAG, "params is illegal");
            // Failures here pass no bean, matching the other error exits of this method.
            iResult.onFail(-1, "params is illegal.", null);
            return;
        }
        InputStream in = null;
        String buffer = "";

        try {
            in = context.getAssets().open(assetFileName);
            // The whole file is read by one read call into a buffer sized by available(), then
            // decoded with the platform default charset.
            int length = in.available();
            byte[] buff = new byte[length];
            in.read(buff);
            in.close();
            buffer = new String(buff);
            // The file must hold text that GetChargeCurrencyConfigResponse accepts; its currency
            // type and config list become the result.
            GetChargeCurrencyConfigResponse response = new GetChargeCurrencyConfigResponse(buffer);
            ProductListResult productListResult = new ProductListResult(response.currencyType, response.confList);
            iResult.onSuccess(productListResult, null);
        } catch (IOException e) {
            RLog.error(TAG, "queryLocalProductList: read local file IOException:", e);
            iResult.onFail(-1, e.getMessage(), null);
        } catch (Exception e) {
            RLog.error(TAG, "queryLocalProductList: read local file error:", e);
            iResult.onFail(-1, e.getMessage(), null);
        } finally {
            // On success this close follows the explicit one above; a close error is only printed.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends 1060 with a request time and trace id, which onQueryProductListChannels reads for its
     * report.
     */
    @Override
    public void queryProductListChannels(
            @NonNull QueryCurrencyChannelsReqParams params,
            IResult<ProductListResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        params.setRequestTime(System.currentTimeMillis());
        params.setTraceid(TraceIdUtil.newTraceId());
        IRequest iRequest =
                this.revenueService.obtainRequest(1060, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Sends 1047 with the callback attached. Unlike the product-list calls, it stamps no request
     * time or trace id.
     */
    @Override
    public void GetUserCouponStore(
            @NonNull GetUserCouponStoreParams params,
            IResult<UserCouponStoreResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest iRequest =
                this.revenueService.obtainRequest(1047, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Sends 1052 with the callback attached; the reply goes to onGetChargeCouponDiscount.
     */
    @Override
    public void GetChargeCouponDiscount(
            @NonNull GetChargeCouponDiscountReqParams params,
            IResult<CouponDiscountResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest iRequest =
                this.revenueService.obtainRequest(1052, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Sends 1026 with the callback attached; the reply goes to onGetHasChargeInActivity.
     */
    @Override
    public void GetHasChargeInActivity(
            @NonNull GetHasChargeInActivityReqParams params,
            IResult<HasChargeInActivityResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest iRequest =
                this.revenueService.obtainRequest(1026, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Same as the full overload with no retries, interval or timeout.
     */
    @Override
    public void payWithProductInfo(
            @NonNull final Activity act,
            @NonNull final ChargeCurrencyReqParams params,
            @NonNull final ProductInfo product,
            @NonNull final PayType payType,
            @NonNull final String pageid,
            final IPayCallback<String> iPayCallback) {
        payWithProductInfo(act, params, product, payType, 0, 0, 0, pageid, iPayCallback);
    }

    /**
     * Before ordering, finishes any unconsumed GOOGLE_PLAY purchase of the same product. Both
     * outcomes of that check lead to doOrderRequest, so the order always follows once the check
     * reports back, never before.
     */
    public void payWithProductInfo(
            @NonNull final Activity act,
            @NonNull final ChargeCurrencyReqParams params,
            @NonNull final ProductInfo product,
            @NonNull final PayType payType,
            final int retryCount,
            final int intervalMs,
            final int timeOutMs,
            final String pageid,
            final IPayCallback<String> iPayCallback) {

        RLog.info(TAG, "---payWithProductInfo---");
        // The token, channel, currency, subscription type and token callback come from the
        // caller's params, so a recovered purchase is reported with the same account data as the
        // new order.
        hasHangPayJobAndDoHangPayJob(act, payType, params.getProductId(), params.getUid(), params.getToken(), params.getUsedChannel(), params.getCurrencyType(), params.getSubscriptionType(), params.getTokenCallback(), new IResult<String>() {
            @Override
            public void onSuccess(String result, PayCallBackBean payCallBackBean) {
                doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageid, iPayCallback);
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageid, iPayCallback);
            }
        });
    }

    /**
     * Looks for an unconsumed purchase of productId and reports it through doHangJob with source
     * 1. Only GOOGLE_PLAY is checked. Other pay types, no match or a failed query all end in
     * onFail, which payWithProductInfo treats the same as success.
     */
    public void hasHangPayJobAndDoHangPayJob(Context act, PayType payType, final String productId, final Long uid, final String token, int useChannel, int currencyType,
                                             final int subscriptionType,
                                             final IToken tokenCallback, IResult<String> callback) {
        if (payType == PayType.GOOGLE_PLAY) {
            hasHangPayJobs(act, PayType.GOOGLE_PLAY, new IResult<List<PurchaseInfo>>() {
                @Override
                public void onSuccess(List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {

                    PurchaseInfo purchaseInfo = getPurchaseInfoByProductId(productId, result);

                    if (null != purchaseInfo) {
                        RLog.info(TAG, "有未消耗的订单，purchaseInfo=" + purchaseInfo);
                        ReportPurchaseReqParams params = getReportRequestParams(act, uid, token, useChannel, currencyType, purchaseInfo, payType, subscriptionType, tokenCallback);
                        // Posted with zero delay, so doHangJob runs on the main thread after the
                        // current callback returns.
                        ThreadPool.getDefault().mainThreadIO().postDelay(() -> doHangJob(act, params, PayType.GOOGLE_PLAY, 1, new IResult<String>() {
                            @Override
                            public void onSuccess(String result, PayCallBackBean payCallBackBean) {
                                RLog.info(TAG, "doHangJobAndPayProduct onSuccess result=$result");
                                if (null != callback) {
                                    callback.onSuccess(result, payCallBackBean);
                                }
                            }

                            @Override
                            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                                RLog.error(TAG, "doHangJobAndPayProduct onFail code=$code,failReason=$failReason");
                                if (null != callback) {
                                    callback.onFail(code, failReason, payCallBackBean);
                                }
                            }


                        }), 0);
                    } else {
                        // No unconsumed purchase of this product: the callback gets -1, even if
                        // other products have unconsumed purchases.
                        RLog.info(TAG, "该商品没有未消耗的订单");
                        if (null != callback) {
                            callback.onFail(-1, "该商品没有未消耗的订单", payCallBackBean);
                        }
                    }
                }

                @Override
                public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                    RLog.error(TAG, "没有未消耗的订单,=$code, failReason=$failReason");
                    if (null != callback) {
                        callback.onFail(code, failReason, payCallBackBean);
                    }

                }

            });
        } else {
            // Non-GOOGLE_PLAY types fail with -1 and no bean, without querying the pay method.
            RLog.info(TAG, "该支付方式没有处理卡单流程");
            if (null != callback) {
                callback.onFail(-1, "该支付方式没有处理卡单流程", null);
            }

        }
    }

    /**
     * Builds report params for a recovered purchase: sid 0, this service's app id and client
     * version, and the caller's token and channel. No context or order id is set here; doHangJob
     * supplies the context.
     */
    private ReportPurchaseReqParams getReportRequestParams(Context act, Long uid, String token, int useChannel, int currencyType, PurchaseInfo purchaseInfo, PayType payType, int subscriptionType, IToken tokenCallback) {

        ReportPurchaseReqParams params = new ReportPurchaseReqParams();
        params.setUid(uid);
        params.setToken(token);

        params.setAppId(appId);
        params.setSid(0);
        params.setUsedChannel(useChannel);
        params.setCurrencyType(currencyType);
        params.setClientVersion(mClientVer);

        params.setPurchaseInfo(purchaseInfo);
        params.setPayType(payType);
        params.setSubscriptionType(subscriptionType);
        params.setTokenCallback(tokenCallback);
        return params;
    }

    //根据productid获取特定的PurchaseInfo

    private PurchaseInfo getPurchaseInfoByProductId(@Nullable String productId, List<PurchaseInfo> result) {
        // Returns the first purchase whose data JSON has a productId equal to the argument; for
        // example "gold_100" matches {"productId":"gold_100",...}. Unparsable entries are skipped,
        // and a null productId or no match gives null.
        PurchaseInfo purchaseInfo = null;
        for (PurchaseInfo purchase : result) {
            try {
                JSONObject jsonObject = new JSONObject(purchase.data);
                // optString gives "" for a missing key, so an entry without productId never equals
                // a real id.
                if (productId != null && productId.equals(jsonObject.optString("productId"))) {
                    purchaseInfo = purchase;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return purchaseInfo;
    }

    /**
     * Same as the full overload with no retries, interval or timeout.
     */
    @Override
    public void payWithProductId(
            @NonNull Activity act,
            @NonNull ProductInfo product,
            @NonNull ChargeCurrencyReqParams params,
            String payload,
            PayType payType,
            IPayCallback<String> iPayCallback) {
        payWithProductId(act, product, params, payload, payType, 0, 0, 0, iPayCallback);
    }

    /**
     * Pays without creating a server order: the caller's payload goes straight to the pay method,
     * and PayCallbackProxy starts with an empty order id.
     */
    @Override
    public void payWithProductId(
            @NonNull Activity act,
            @NonNull ProductInfo product,
            @NonNull ChargeCurrencyReqParams params,
            String payload,
            PayType payType,
            int retryCount,
            int intervalMs,
            int timeOutMs,
            IPayCallback<String> iPayCallback) {
        // The pay request starts before the event "0" report below is sent.
        this.requestPayWithRetry(act, params, payType, product.productId, payload, retryCount, intervalMs, timeOutMs, iPayCallback);
        CReportResponse reportResponse = new CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        if (iPayReporter != null) {
            reportResponse.mEventId = "0";
            reportResponse.mEventaliae = "支付请求";
            reportResponse.mErrCode = "0";
            reportResponse.mErrMsg = "payWithProductId-doOrderRequest(发起下单请求)";
            iPayReporter.onRequestPay(reportResponse);
        }
        RLog.info(TAG, "doOrderRequest(下单请求)---reqParams:" + params.getPayType() + " " + params.getSubscriptionType() + " " + params.getCid() + "requestTime:" + params + "--uid:" + params.getUid() + "--productId:" + params.getProductId());
    }

    /**
     * Same as the full overload with no retries, interval or timeout.
     */
    @Override
    public void orderWithProductInfo(
            @NonNull Activity act,
            @NonNull ChargeCurrencyReqParams params,
            @NonNull ProductInfo product,
            @NonNull PayType payType,
            String pageid,
            final IPayCallback<PayOrderResult> iPayOrderCallback) {
        orderWithProductInfo(act, params, product, payType, 0, 0, 0, pageid, iPayOrderCallback);
    }

    /**
     * Orders without the hang-job pre-check that payWithProductInfo runs first.
     */
    @Override
    public void orderWithProductInfo(
            @NonNull Activity act,
            @NonNull ChargeCurrencyReqParams params,
            @NonNull ProductInfo product,
            @NonNull PayType payType,
            int retryCount,
            int intervalMs,
            int timeOutMs,
            String pageid,
            final IPayCallback<PayOrderResult> iPayOrderCallback) {
        this.doOrderRequest(act, params, product, payType, retryCount, intervalMs, timeOutMs, pageid, iPayOrderCallback);
    }

    /**
     * Creates the server order. It validates the pay type, fills the caller's params and a clone
     * of them, and sends the clone as command 1022; it then reports event "0" and caches the order
     * trace. The reply continues in onOrderProduct. An unsupported pay type fails at once with
     * NOT_SUPPORT and ORDER_FAIL, and no request is sent.
     */
    private void doOrderRequest(@NonNull final Activity act, @NonNull final ChargeCurrencyReqParams params,
                                @NonNull final ProductInfo product, @NonNull final PayType payType, final int retryCount, final int intervalMs,
                                final int timeOutMs, final String pageid, final IPayCallback iPayOrderCallback) {
        RLog.info(TAG, "---doOrderRequest---");
        if (!this.checkNotNull(params, iPayOrderCallback)) {
            return;
        }

        // One timestamp is used for the unsupported-type bean, the clone's requestTime and the
        // ORDER_START bean, so all of them report the same start.
        long requestTime = System.currentTimeMillis();

        //判断支付类型是否支持
        if (!isSupported(act, payType)) {
            // The failure bean uses product.productId, because the params have not yet been
            // filled.
            PayCallBackBean payCallBackBean = new PayCallBackBean(null, product.productId, null, requestTime, null, null, null, null, PurchaseStatus.ORDER_FAIL);
            iPayOrderCallback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), payCallBackBean);
            return;
        }

        // These setters change the caller's own params object. The clone below is taken after
        // them, so it starts from the updated values.
        params.setContext(act);
        params.setCallback(iPayOrderCallback);
        params.setPayChannel(payType.getChannel());
        params.setPayMethod(payType.getMethod());
        params.setSrcAmount(product.srcAmount);
        params.setProductId(product.productId);
        params.setCid(product.cid);
        params.setTraceid(TraceIdUtil.newTraceId());
        // sdkVersion is always overwritten (override is true); a null or non-JSON expand stays as
        // it was.
        params.setExpand(putExpandAppend(params.getExpand(), "sdkVersion", "4.1.2.6", true));
        // Stored service-wide for the traces in PayCallbackProxy.onPayStart.
        payChannel = payType.getChannel();
        payMethod = payType.getMethod();
        ChargeCurrencyReqParams reqParams = ChargeCurrencyReqParams.Companion.clone(params);
        // Product and pay settings are set again on the clone, so the request carries them
        // whatever the clone copies. Retry count, interval, timeout, pay type and request time are
        // set only on the clone.
        reqParams.setPayChannel(payType.getChannel());
        reqParams.setPayMethod(payType.getMethod());
        reqParams.setSrcAmount(product.srcAmount);
        reqParams.setProductId(product.productId);
        reqParams.setCid(product.cid);
        reqParams.setRetryCount(retryCount);
        reqParams.setIntervalMs(intervalMs);
        reqParams.setTimeOutMs(timeOutMs);
        reqParams.setPayType(payType);

        reqParams.setProductId(params.getProductId());
        reqParams.setFrom(params.getFrom());
        reqParams.setSubscriptionType(params.getSubscriptionType()); // 0 一次性业务 1 订阅业务
        reqParams.setOldProductId(params.getOldProductId());
        reqParams.setProrationMode(params.getProrationMode());
        reqParams.setReturnUrl(params.getReturnUrl());
        reqParams.setExpand(params.getExpand());
        reqParams.setRequestTime(requestTime);
        reqParams.setTokenCallback(params.getTokenCallback());
        reqParams.setTraceid(params.getTraceid());

        // A token from the token callback replaces only the clone's token. A null token keeps
        // whatever token the clone already had, and the caller's params keep their old one.
        IToken iToken = params.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                reqParams.setToken(newToken);
                RLog.info(TAG, "doOrderRequest---newToken updated");
            }
        }

        reqParams.setCid(params.getCid());

        // usedChannel is copied only for GOOGLE_PLAY subscriptions (subscription type not 0);
        // other orders keep what the clone holds.
        if (payType == PayType.GOOGLE_PLAY && params.getSubscriptionType() != 0) {
            reqParams.setUsedChannel(params.getUsedChannel());
        }

        reqParams.setCurrencyType(params.getCurrencyType());

        RLog.info(TAG, "doOrderRequest---reqParams:" + reqParams.getPayType() + " " + reqParams.getSubscriptionType() + " " + reqParams.getCid() + "requestTime:" + requestTime + "--uid:" + reqParams.getUid() + "--productId:" + reqParams.getProductId());

        // ORDER_START reaches the callback before the request is sent, synchronously on the
        // calling thread.
        PayCallBackBean payCallBackBean = new PayCallBackBean(null, reqParams.getProductId(), null, reqParams.getRequestTime(), null, null, null, null, PurchaseStatus.ORDER_START);

        iPayOrderCallback.onPayStatus(PurchaseStatus.ORDER_START, payCallBackBean);
        // The request is built from the clone and carries it as its ext param, so the retry
        // settings and any refreshed token are sent. onOrderProduct therefore sees reqParams, with
        // payType and requestTime, and a risk re-send reuses that clone.
        IRequest iRequest = this.revenueService.obtainRequest(1022, reqParams);
        iRequest.setExtParam(reqParams);
        this.revenueService.sendRequest(iRequest);

        // The report uses the caller's params for source, uid and trace id, which match the
        // clone's values set above.
        CReportResponse reportResponse = new CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        reportResponse.mPayTraceId = params.getTraceid();
        reportResponse.mPageId = mPageId;

        // The router lookup uses the clone's cmd, unlike the reply handlers, which use the
        // request's command.
        RouterInfo routerInfo = RouterInfoCenter.getRouterInfo(act.getApplicationContext(), reqParams.getCmd());
        if (routerInfo == null) {
            reportResponse.mServiceName = mDefaultServiceName;
            reportResponse.mFunctionName = mDefaultFunctionName;
        } else {
            reportResponse.mServiceName = routerInfo.serviceName;
            reportResponse.mFunctionName = routerInfo.functionName;
        }

        RLog.info(TAG, "doOrderRequest---mServiceName:" + reportResponse.mServiceName + "---mFunctionName" + reportResponse.mFunctionName);

        if (iPayReporter != null) {
            reportResponse.mEventId = "0";
            reportResponse.mEventaliae = "支付请求";
            reportResponse.mErrCode = "0";
            reportResponse.mErrMsg = "doOrderRequest";
            iPayReporter.onRequestPay(reportResponse);
        }

        // The order trace is cached under TRACE_FOR_ORDER and tied to the request sequence, so
        // onOrderProduct or onRequestError can complete it; a later order replaces it.
        try {
            TraceReport.Companion.setPageId(pageid);
            TraceInfo info = new TraceInfo("event_order_request");
            long now = System.currentTimeMillis();
            info.setApptime(now);
            info.setUid(String.valueOf(params.getUid()));
            info.setClientversion(params.getClientVersion());
            info.setTraceid(TraceReport.Companion.getTraceId());

            JSONObject dataObj = new JSONObject();
            // Channel and method are joined with '-'; for example channel "ch" and method "m" give
            // "ch-m".
            dataObj.put("chid-payMethod-subChannel",
                    payType.getChannel() + '-' + payType.getMethod());
            dataObj.put("prodId", params.getProductId());
            dataObj.put("originalCurrency", params.getCurrencyType());
            dataObj.put("originalAmount", params.getSrcAmount());
            info.setOrdermsg(dataObj.toString());
            TraceReport.getInstance().setCacheInfo("TRACE_FOR_ORDER", info);
            TraceReport.getInstance().setCacheReq(iRequest.getReqSeq(), "TRACE_FOR_ORDER");
        } catch (Exception e) {
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 1 fail errMsg = %s", e.getMessage());
        }
    }

    /**
     * Sends 1005 with the callback attached; the reply goes to onQueryUserAccount.
     */
    @Override
    public void queryMyBalance(
            @NonNull QueryCurrencyReqParams params,
            IResult<MyBalanceResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest iRequest = this.revenueService.obtainRequest(1005, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Sends 1046 with the callback attached; the reply goes to onQueryUserAccountHistory.
     */
    @Override
    public void queryRevenueRecordByUid(
            @NonNull QueryUserAccountHistoryReqParams params,
            IResult<RevenueRecordResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest iRequest =
                this.revenueService.obtainRequest(1046, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
    }

    /**
     * Sends 1025 with the callback attached; the reply goes to onExchangeCurrency.
     */
    @Override
    public void exchangeCurrency(
            @NonNull ExchangeCurrencyReqParams params,
            IResult<ExchangeResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest req = revenueService.obtainRequest(1025, params);
        req.setExtParam(params);
        this.revenueService.sendRequest(req);
    }

    /**
     * Sends 1054 with the callback attached; the reply goes to onQueryRechargeHistory.
     */
    @Override
    public void queryRechargeHistory(
            @NonNull QueryRechargeHistoryReqParams params,
            IResult<RechargeHistoryResult> iResult) {
        if (!this.checkNotNull(params, iResult)) {
            return;
        }
        params.setCallback(iResult);
        IRequest req = revenueService.obtainRequest(1054, params);
        req.setExtParam(params);
        this.revenueService.sendRequest(req);
    }

    /**
     * False when PayMethodFactory has no method for the type; otherwise the method's own answer
     * for this context.
     */
    @Override
    public boolean isSupported(Context context, PayType payType) {
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        if (iPay != null) {
            return iPay.isSupported(context);
        }
        return false;
    }

    /**
     * Narrows the list query to its first entry. A null or empty list becomes onFail(301, " List
     * size=0"). Returns what hasHangPayJobs returns.
     */
    @Override
    public boolean hasHangPayJob(Context act, PayType payType, final IResult<PurchaseInfo> iResult) {
        return this.hasHangPayJobs(act, payType, new IResult<List<PurchaseInfo>>() {
            @Override
            public void onSuccess(List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {
                // Only the first unconsumed purchase is passed on, whichever product it belongs
                // to.
                if (result != null && result.size() > 0) {
                    iResult.onSuccess(result.get(0), null);
                } else {
                    iResult.onFail(301, " List size=0", null);
                }
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, null);
            }
        });
    }

    /**
     * Subscription counterpart of hasHangPayJob, with the same first-entry and 301 rule.
     */
    @Override
    public boolean hasHangSubscribeJob(Context context, PayType payType, final IResult<PurchaseInfo> iResult) {
        return this.hasHangSubscribeJobs(context, payType, new IResult<List<PurchaseInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {
                // As in hasHangPayJob, a null or empty list becomes onFail(301).
                if (result != null && result.size() > 0) {
                    iResult.onSuccess(result.get(0), null);
                } else {
                    iResult.onFail(301, " List size=0", null);
                }
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, null);
            }
        });
    }

    /**
     * Asks the pay method for unconsumed purchases and passes its answer on with a log line.
     * Returns false with a null callback (nothing is called) or an unsupported type (the callback
     * gets NOT_SUPPORT), and true otherwise.
     */
    @Override
    public boolean hasHangPayJobs(Context context, final PayType payType, final IResult<List<PurchaseInfo>> iResult) {
        if (null != iResult) {
            if (!isSupported(context, payType)) {
                iResult.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
                return false;
            }
            // isSupported has already confirmed a pay method for this type, so the lookup here
            // finds one.
            final IPayMethod iPay = PayMethodFactory.valueOf(payType);
            if (iPay != null) {
                iPay.hasHangPayJobs(context, new IResult<List<PurchaseInfo>>() {
                    @Override
                    public void onSuccess(List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {
                        RLog.info(TAG, "hasHangPayJobs result =%s", result);
                        iResult.onSuccess(result, payCallBackBean);
                    }

                    @Override
                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                        RLog.error(TAG, "hasHangPayJobs fail code = %d, failReason = %s", code, failReason);
                        iResult.onFail(code, failReason, payCallBackBean);
                    }
                });
            }
            // True means the query was started; the answer arrives later through the callback.
            return true;
        }
        return false;
    }

    /**
     * Like hasHangPayJobs but for subscriptions. An unsupported type fails with -1 "not support",
     * and a failed query also sends summary event "101" with the failure code and reason.
     */
    @Override
    //检测订阅卡单操作
    public boolean hasHangSubscribeJobs(Context context, final PayType payType, final IResult<List<PurchaseInfo>> iResultList) {
        if (null != iResultList) {
            if (!isSupported(context, payType)) {
                iResultList.onFail(-1, "not support", null);
                return false;
            }
            final IPayMethod iPay = PayMethodFactory.valueOf(payType);
            if (iPay != null) {
                // One report object is created per call and filled only if the query fails.
                CReportResponse reportResponse = new CReportResponse();
                iPay.hasHangSubscribeJobs(context, new IResult<List<PurchaseInfo>>() {
                    @Override
                    public void onSuccess(final List<PurchaseInfo> result, PayCallBackBean payCallBackBean) {
                        RLog.info(TAG, "hasHangSubscribeJob result =%s", result);
                        iResultList.onSuccess(result, payCallBackBean);
                    }

                    @Override
                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                        RLog.error(TAG, "hasHangSubscribeJob fail code = %d, failReason = %s", code, failReason);
                        iResultList.onFail(code, failReason, payCallBackBean);
                        reportResponse.mEventId = "101";
                        reportResponse.mErrCode = code + "";
                        reportResponse.mErrMsg = failReason;
                        iPayReporter.onPurchaseSummaryResult(reportResponse);
                    }
                });

            }
            return true;
        }
        return false;
    }

    /**
     * Combines local purchase-status records with the pay method's unconsumed purchases. With no
     * records it fails with -1. Otherwise each record at PAY_START or ORDER_SUCCESS whose
     * chOrderId matches a purchase's chOrderId takes that purchase's data and signature, and all
     * records are returned. Always returns true.
     */
    @Override
    public boolean queryHangJobsByLocalCache(@NonNull final Context context, final PayType payType, final IResult<List<PurchaseStatusInfo>> iResult) {
        PurchaseStatusImpl.readAllPurchaseStatus(context, new IResult<List<PurchaseStatusInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseStatusInfo> result, PayCallBackBean payCallBackBean) {
                if (result != null && result.size() > 0) {
                    hasHangPayJobs(context, payType, new IResult<List<PurchaseInfo>>() {
                        @Override
                        public void onSuccess(List<PurchaseInfo> listPurchaseInfo, PayCallBackBean payCallBackBean) {
                            for (PurchaseStatusInfo purchaseStatusInfo : result) {
                                // Records at later stages already hold purchase data or are
                                // finished, so only the two stages before payment completes are
                                // matched.
                                if (purchaseStatusInfo.status == PurchaseStatus.PAY_START.getCode() || purchaseStatusInfo.status == PurchaseStatus.ORDER_SUCCESS.getCode()) {
                                    for (PurchaseInfo purchaseInfo : listPurchaseInfo) {
                                        String chorderid = getCHOrderId(purchaseInfo.data);
                                        // Matching is an exact string comparison of chOrderId. A
                                        // purchase without one yields "", which matches a record
                                        // whose chorderid is "". A later matching purchase
                                        // overwrites an earlier one.
                                        if (chorderid.equals(purchaseStatusInfo.chorderid)) {
                                            purchaseStatusInfo.purchaseData = purchaseInfo.data;
                                            purchaseStatusInfo.purchaseSign = purchaseInfo.signature;
                                        }
                                    }
                                }
                            }
                            // All records are returned, matched or not, so the caller must check
                            // purchaseData to tell which ones were filled.
                            iResult.onSuccess(result, null);
                        }

                        @Override
                        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                            // Any failure of the purchase query becomes -1 with a fixed message.
                            iResult.onFail(-1, "queryHangJobsByLocalCache fail，result is null or result.size is 0", payCallBackBean);
                        }
                    });

                } else {
                    // An empty or null record list fails with -1; the bean from the read is passed
                    // through.
                    iResult.onFail(-1, "queryHangJobsByLocalCache fail，result is null or result.size = 0", payCallBackBean);
                }
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        });
        return true;
    }

    /**
     * Reads the local record for the params' product, uid and order. It then runs doHangJob with
     * source 2 once for each unconsumed purchase of the same product. The params are passed as
     * given, so they must already hold purchase info, and several matches give several callbacks.
     * Null params fail with -1 and return false.
     */
    @Override
    public boolean doHangJobByLocalCache(@NonNull final Context context, final ReportPurchaseReqParams params, final IResult<String> iResult) {
        if (params == null) {
            iResult.onFail(-1, "ReportPurchaseReqParams is null", null);
            return false;
        }
        // uid is passed as a decimal string; for example uid 42 becomes "42".
        PurchaseStatusImpl.readPurchaseStatus(context, params.getProductid(), String.valueOf(params.getUid()), params.getOrderId(), new IResult<PurchaseStatusInfo>() {

            @Override
            public void onSuccess(final PurchaseStatusInfo purchaseStatusInfo, PayCallBackBean payCallBackBean) {
                hasHangPayJobs(context, params.getPayType(), new IResult<List<PurchaseInfo>>() {
                    @Override
                    public void onSuccess(List<PurchaseInfo> listPurchaseInfo, PayCallBackBean payCallBackBean) {
                        for (PurchaseInfo purchaseInfo : listPurchaseInfo) {
                            String productId = getProductId(purchaseInfo.data);
                            // A purchase whose data lacks productId yields "", which matches only
                            // a record with an empty product id.
                            if (productId.equals(purchaseStatusInfo.productId)) {
                                doHangJob(context, params, params.getPayType(), 2, new IResult<String>() {
                                    @Override
                                    public void onSuccess(String result, PayCallBackBean payCallBackBean) {
                                        iResult.onSuccess(result, payCallBackBean);
                                    }

                                    @Override
                                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                                        iResult.onFail(code, failReason, payCallBackBean);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                        iResult.onFail(code, failReason, payCallBackBean);
                    }
                });
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        });
        return true;
    }

    @Override
    public boolean doHangJobsByLocalCache(@NonNull final Context context, final PayType payType, final IResult<List<PurchaseStatusInfo>> iResult) {
        return true;
    }

    /**
     * Delegates to the pay method after the support check. Returns false with a null callback or
     * an unsupported type.
     */
    @Override
    public boolean queryHistoryPurchaseBySkuType(
            final @NonNull Context context,
            final @NonNull PayType payType,
            String skuType,
            final IResult<List<PurchaseInfo>> iResult) {
        if (null != iResult) {
            if (!this.isSupported(context, payType)) {
                iResult.onFail(-1, "not support payType", null);
                return false;
            }
            final IPayMethod iPay = PayMethodFactory.valueOf(payType);
            if (iPay != null) {
                iPay.queryHistoryPurchaseBySkuType(context, skuType, iResult);
            }
            return true;
        }
        return false;
    }

    /**
     * Records source in the shared field before delegating with no retries.
     */
    @Override
    public boolean doHangJob(
            @NonNull final Context context,
            @NonNull final ReportPurchaseReqParams params,
            final PayType payType,
            final int source,
            final IResult<String> iResult) {
        // The field is written before delegation, so the trace sent by the nested reportPurchase
        // carries this value.
        this.source = source;
        return this.doHangJob(context, params, payType, 0, 0, 0, iResult);
    }

    /**
     * Finishes an unconsumed purchase by reporting it. After validation it stores the context,
     * retry settings and pay method on the params, wraps the callback in DoHangJobProxy and calls
     * reportPurchase. onReportPurchase later calls the proxy and consumes one-time purchases.
     * Validation failures call back with -1 and send summary "101", then "9", on the same report
     * object.
     */
    @Override
    public boolean doHangJob(
            @NonNull final Context context,
            @NonNull final ReportPurchaseReqParams params,
            @NonNull final PayType payType,
            final int retryCount,
            final int intervalMs,
            final int timeOutMs,
            final IResult<String> callback) {
        RLog.info(TAG, "---doHangJob---");
        // Null params or a null callback return false with no callback and no report.
        if (!this.checkNotNull(params, callback)) {
            return false;
        }

        IPayMethod iPay = PayMethodFactory.valueOf(payType);

        // Order id and uid come from the params, so a recovered purchase without a server order
        // reports an empty or unset order id.
        CReportResponse reportResponse = new CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        reportResponse.mOrderId = params.getOrderId();

        // An unknown or unsupported pay method returns false. The callback is never null here
        // because checkNotNull passed.
        if (iPay == null || !iPay.isSupported(context)) {
            if (callback != null) {
                callback.onFail(-1, "doHangJob fail : not support pay method", null);

                reportResponse.mErrCode = "-1";
                reportResponse.mErrMsg = "doHangJob fail : not support pay method";
                reportResponse.mEventId = "101";
                iPayReporter.onPurchaseSummaryResult(reportResponse);

                reportResponse.mEventId = "9";
                reportResponse.mEventaliae = "继续完成未完成的订单失败";
                iPayReporter.onDoHangJob(reportResponse);

                RLog.error(
                        TAG,
                        "doHangJob fail : not support pay method. code = %d, OrderId = %s ,  uid = %s ",
                        -1,
                        params.getOrderId(),
                        params.getUid());
            }
            return false;
        }
        // The params must already carry a PurchaseInfo, normally taken from hasHangPayJob or from
        // a match, as in doReportPurchase.
        if (params.getPurchaseInfo() == null) {
            callback.onFail(-1, "doHangJob fail: please call hasHangPayJob first", null);

            reportResponse.mErrCode = "-1";
            reportResponse.mErrMsg = "doHangJob fail: please call hasHangPayJob first";
            reportResponse.mEventId = "101";
            iPayReporter.onPurchaseSummaryResult(reportResponse);

            reportResponse.mEventId = "9";
            reportResponse.mEventaliae = "继续完成未完成的订单失败";
            iPayReporter.onDoHangJob(reportResponse);

            RLog.error(
                    TAG,
                    "doHangJob fail: please call hasHangPayJob first. code = %d, OrderId = %s ,  uid = %s ",
                    -1,
                    params.getOrderId(),
                    params.getUid());
            return false;
        }
        // These writes go onto the caller's params object, so the caller sees them after the call.
        params.setContext(context);
        params.setRetryCount(retryCount);
        params.setIntervalMs(intervalMs);
        params.setTimeOutMs(timeOutMs);
        // Stored so onReportPurchase can call doHangJob on this pay method after the report
        // succeeds.
        params.setPayMethod(iPay);
        params.setCallback(
                new DoHangJobProxy(
                        params,
                        params.getPurchaseInfo(),
                        payType,
                        callback));
        params.setRequestTime(System.currentTimeMillis());
        // Uses the shared source field, so the value set by the last five-argument doHangJob call.
        reportPurchase(params, params.getPurchaseInfo().data, params.getPurchaseInfo().signature, source);
        return true;
    }

    /**
     * Resumes a purchase known only by its channel order id. It reads the local record for
     * chOrderId and uid, builds report params from it, finds the unconsumed purchase of the same
     * product and runs doHangJob with source 4. Returns true once the read has started.
     */
    @Override
    public boolean doReportPurchase(
            @NonNull final Context context,
            final long uid,
            @NonNull final String chOrderId,
            @NonNull final PayType payType,
            final IResult<String> iResult) {

        RLog.info(TAG, "---doReportPurchase---");

        // This overload of readPurchaseStatus looks the record up by chOrderId and uid, not by
        // product and order.
        PurchaseStatusImpl.readPurchaseStatus(context, chOrderId, String.valueOf(uid), new IResult<PurchaseStatusInfo>() {
            @Override
            public void onSuccess(final PurchaseStatusInfo purchaseStatusInfo, PayCallBackBean payCallBackBean) {
                final ReportPurchaseReqParams params = new ReportPurchaseReqParams();
                params.setAppId(appId);
                // The order id and product come from the stored record, so the report refers to
                // the server order recorded at ORDER_SUCCESS.
                params.setOrderId(purchaseStatusInfo.orderId);
                params.setUid(uid);
                params.setProductid(purchaseStatusInfo.productId);
                params.setPayType(payType);
                params.setTraceid(TraceReport.Companion.getTraceId());
                params.setClientVersion(mClientVer);

                try {
                    JSONObject jsonObject = new JSONObject();
                    // reportPurchase adds retryType "1" only when the key is absent, so this "2"
                    // is the value sent; for example expand {"retryType":"2"} stays unchanged.
                    jsonObject.put("retryType", "2");
                    params.setExpand(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    RLog.error(TAG, String.format(Locale.ENGLISH, "doReportPurchase Exception =%s", e.getMessage()));
                }
                hasHangPayJobs(context, params.getPayType(), new IResult<List<PurchaseInfo>>() {
                    @Override
                    public void onSuccess(List<PurchaseInfo> listPurchaseInfo, PayCallBackBean payCallBackBean) {
                        // Each purchase of the same product triggers its own doHangJob with the
                        // same params, carrying the latest purchase info set on them.
                        for (PurchaseInfo purchaseInfo : listPurchaseInfo) {
                            String productId = getProductId(purchaseInfo.data);
                            if (productId.equals(purchaseStatusInfo.productId)) {
                                params.setPurchaseInfo(purchaseInfo);
                                doHangJob(context, params, payType, 4, new IResult<String>() {
                                    @Override
                                    public void onSuccess(String result, PayCallBackBean payCallBackBean) {
                                        iResult.onSuccess(result, payCallBackBean);
                                    }

                                    @Override
                                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                                        iResult.onFail(code, failReason, payCallBackBean);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                        iResult.onFail(code, failReason, payCallBackBean);
                    }
                });
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                iResult.onFail(code, failReason, payCallBackBean);
            }
        });
        return true;
    }

    /**
     * Reads paid products on the disk IO pool. The callback runs on that background thread, not on
     * the main thread.
     */
    @Override
    public void getPaidProducts(@NotNull Context context, long uid, @NotNull IReadResult callback) {
        ThreadPool.getDefault().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<PaidProduct> list = PaidRecord.readPaidProducts(context, uid);
                callback.onReadResult(list);
            }
        });
    }

    /**
     * A null callback returns silently; an unsupported type fails with -1 "not support". The type
     * value is passed unchanged to the pay method.
     */
    @Override
    public void clearHangJob(Context context, PayType payType, final int type, final IResult<PurchaseInfo> callback) {
        if (null == callback) {
            return;
        }
        if (!this.isSupported(context, payType)) {
            callback.onFail(-1, "not support", null);
            return;
        }
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        if (iPay != null) {
            iPay.clearHangPayJob(context, type, callback);
        }
    }

    /**
     * Reports a purchase found by product id: the pay method looks it up, the package name is
     * added to its data, and reportPurchase runs with source 3 through DoHangJobProxy. Event "102"
     * goes out right after the report request is sent, not after its reply. Returns false only for
     * a null callback; an unsupported type still returns true after NOT_SUPPORT.
     */
    @Override
    public boolean doHangJobByProductId(@NotNull final Context context, @NotNull final DoHangPayJobReqParams params, PayType payType, final int retryCount, final int intervalMs, final int timeOutMs, final IResult<String> callback) {
        RLog.info(TAG, "---doHangJobByProductId---");
        if (null == callback) {
            return false;
        }

        CReportResponse reportResponse = new CReportResponse();
        reportResponse.mPaysource = params.getFrom();
        reportResponse.mUid = params.getUid();
        final IPayMethod iPay = PayMethodFactory.valueOf(payType);
        if (iPay == null || !iPay.isSupported(context)) {
            callback.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            return true;
        }
        // Only the product id is given to the lookup; the context is used for the support check
        // only.
        iPay.queryHistoryPurchaseByProductId(params.getProductId(), new IResult<PurchaseInfo>() {
            @Override
            public void onSuccess(PurchaseInfo result, PayCallBackBean payCallBackBean) {

                params.setContext(context);
                params.setRetryCount(retryCount);
                params.setIntervalMs(intervalMs);
                params.setTimeOutMs(timeOutMs);
                params.setPayMethod(iPay);
                params.setRequestTime(System.currentTimeMillis());
                // Copies the product id into the productid field that onReportPurchase and the
                // trace read.
                params.setProductid(params.getProductId());
                params.setCallback(
                        new DoHangJobProxy(
                                params,
                                result,
                                payType,
                                callback));
                String data = result.data;
                // Purchase data that is not JSON is sent unchanged. Otherwise packageName is added
                // or replaced; for example {"productId":"p"} becomes
                // {"productId":"p","packageName":"pkg"}.
                try {
                    JSONObject jsonObject = new JSONObject(result.data);
                    jsonObject.put("packageName", params.getPackageName());
                    data = jsonObject.toString();
                } catch (JSONException e) {
                    RLog.error(TAG, "doHangJobByProductId fail errMsg = %s", e.getMessage());
                }
                // Source 3 is passed directly and does not touch the shared source field.
                reportPurchase(params, data, result.signature, 3);

                reportResponse.mErrCode = "0";
                reportResponse.mErrMsg = "处理卡单成功";
                reportResponse.mEventId = "102";
                reportResponse.mEventaliae = "处理卡单成功";
                iPayReporter.onDoHangJobByProductId(reportResponse);

            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                // The failure goes to the caller before event "103" is reported.
                callback.onFail(code, failReason, payCallBackBean);
                reportResponse.mErrCode = code + "";
                reportResponse.mErrMsg = failReason;
                reportResponse.mEventId = "103";
                reportResponse.mEventaliae = "处理卡单失败";
                iPayReporter.onDoHangJobByProductId(reportResponse);

            }
        });
        return true;
    }

    /**
     * Unknown or unsupported pay types fail with NOT_SUPPORT. Results are passed on with a log
     * line.
     */
    @Override
    public void querySkuDetails(Context context, PayType payType, final List<String> skuIds, final String skuType, final IResult<List<SkuDetailInfo>> iResult) {
        final IPayMethod iPay = PayMethodFactory.valueOf(payType);
        if (iPay == null || !iPay.isSupported(context)) {
            iResult.onFail(IPayMethod.Status.NOT_SUPPORT.getCode(), IPayMethod.Status.NOT_SUPPORT.getMessage(), null);
            RLog.info(TAG, "querySkuDetails onFail no support ");
            return;
        }
        iPay.querySkuDetails(context, skuIds, skuType, new IResult<List<SkuDetailInfo>>() {
            @Override
            public void onSuccess(List<SkuDetailInfo> result, PayCallBackBean payCallBackBean) {
                RLog.info(TAG, "querySkuDetails onSuccess result = %s", result.toString());
                iResult.onSuccess(result, payCallBackBean);
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                RLog.info(TAG, "querySkuDetails onFail code = %s, failReason = %s", code, failReason);
                iResult.onFail(code, failReason, payCallBackBean);

            }
        });
    }

    /**
     * Starts a new page id that later product-list, order and pay reports carry, then reports
     * event "-10" with the entry source.
     */
    @Override
    public void reportPayEntrancePage(int from) {
        mPageId = PageIdUtil.newPageId();
        CReportResponse reportResponse = new CReportResponse();
        reportResponse.mEventId = "-10";
        reportResponse.mEventaliae = "支付入口页面";
        reportResponse.mPageId = mPageId;
        reportResponse.mPaysource = from;
        reportResponse.mErrCode = "0";
        reportResponse.mErrMsg = "pay-entrance-page（支付入口页面）";
        if (iPayReporter != null) {
            iPayReporter.onPayEntrancePage(reportResponse);
        }
    }

    /**
     * False when no pay method exists for the type.
     */
    @Override
    public boolean isPayingStatus(PayType payType) {
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        if (iPay != null) {
            return iPay.isPayingStatus();
        }
        return false;
    }

    /**
     * Forwards the category and data to the WECHAT_PAY pay method, if one exists.
     */
    @Override
    public void onWxPayResult(int category, String data) {
        IPayMethod iPay = PayMethodFactory.valueOf(PayType.WECHAT_PAY);
        if (iPay != null) {
            iPay.onWxPayResult(category, data);
        }
    }

    @Override
    public void addPayListener(IAppPayServiceListener iAppPayServiceListener) {
        if (iAppPayServiceListener != null) {
            this.listeners.add(iAppPayServiceListener);
        }
    }

    /**
     * Compares by identity and stops after the first hit, so a listener added twice must be
     * removed twice.
     */
    @Override
    public void removePayListener(IAppPayServiceListener iAppPayServiceListener) {
        Iterator<IAppPayServiceListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            IAppPayServiceListener listener = iterator.next();
            if (iAppPayServiceListener == listener) {
                iterator.remove();
                break;
            }
        }

    }

    /**
     * A null reporter turns off every report that checks for null.
     */
    @Override
    public void registerPayReporter(IPayReporter iPayReporter) {
        this.iPayReporter = iPayReporter;
    }

    @Override
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    /**
     * Raw replies and unicasts go to revenueService for handling; broadcasts are ignored.
     */
    @Override
    public void onResponseData(int appId, PSCIMessageResponse response) {
        revenueService.onResponseData(appId, response);
    }

    @Override
    public void onUnicastData(int appId, PSCIMessageUnicast unicast) {
        revenueService.onUnicastData(appId, unicast);
    }

    @Override
    public void onBroadcastData(int appId, PSCIMessageBroadcast broadcast) {
    }

    /**
     * Network failure of a request. revenueService handles it first; then the trace and reports
     * for that request are completed.
     */
    @Override
    public void onRequestError(int appId, String reqSeq, int cmd, int errorCode, String message) {
        revenueService.onRequestError(appId, reqSeq, cmd, errorCode, message);
        // revenueService gets the raw code first. Traces and reports then see it shifted by
        // PAY_ERROR_BASE, so an errorCode of -3 is reported as 19997.
        errorCode += PAY_ERROR_BASE;
        try {
            // Only requests registered through setCacheReq (product list with a page id, orders
            // and purchase reports) have a trace key; the rest stop here.
            if (reqSeq == null)
                return;

            // The key is the one stored for this request sequence; the record under it may have
            // been replaced by a later request of the same kind.
            String traceKey = TraceReport.getInstance().getReqRecord(reqSeq);
            if (traceKey == null)
                return;

            TraceInfo info = TraceReport.getInstance().getCacheInfo(traceKey);
            if (info != null) {
                long now = System.currentTimeMillis();
                info.setCompletetime(now - info.getApptime());
                info.setReturncode(errorCode + "");
                info.setResult("NetError");
                TraceReport.getInstance().doReport(info);
            }

            // Without a reporter only the trace is sent.
            if (iPayReporter == null)
                return;

            // Order and purchase-report keys add failure events "2" and "7"; the product-list key
            // adds none.
            if (traceKey == "TRACE_FOR_ORDER") {
                CReportResponse reportResponse = new CReportResponse();

                reportResponse.mEventId = "2";
                reportResponse.mEventaliae = "支付下单失败";
                reportResponse.mErrCode = errorCode + "";
                reportResponse.mErrMsg = "NetError(order):" + message;
                iPayReporter.onOrderResult(reportResponse);
            } else if (traceKey == "TRACE_FOR_PAY_TOKEN") {
                CReportResponse reportResponse = new CReportResponse();

                reportResponse.mEventId = "7";
                reportResponse.mEventaliae = "凭证上报失败";
                reportResponse.mErrCode = errorCode + "";
                reportResponse.mErrMsg = "NetError(reportPurchase):" + message;
                iPayReporter.onPurchaseReportResult(reportResponse);
            }
        } catch (Exception e) {
            RLog.error(TAG, "report onRequestError:", e);
            e.printStackTrace();
        }
    }

    /**
     * Added to network error codes in onRequestError before they are traced or reported.
     */
    private static final int PAY_ERROR_BASE = 20000;

    /**
     * Public direct pay: uid 0 and the caller's callback as is, with no PayCallbackProxy, trace or
     * local record.
     */
    @Override
    public void requestPay(
            Activity activity, PayType payType, String productId, String payload,
            boolean isSetAccountId,
            final IPayCallback<PurchaseInfo> iPayCallback) {
        RLog.info(
                TAG,
                "requstPay,payType:" + payType + ",productId:" + productId + ",payload:" + payload);
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        // The pay method found for the type is used without a null check of its own.
        iPay.requestPay(activity, 0, productId, payload, isSetAccountId,iPayCallback);
    }

    /**
     * Public direct subscription with the same uid 0 and no wrapping, trace or record as
     * requestPay.
     */
    @Override
    public void requestSubscription(
            Activity activity,
            PayType payType,
            String productId,
            String payload,
            boolean isSetAccountId,
            IPayCallback<PurchaseInfo> iPayCallback) {
        RLog.info(
                TAG,
                "requestSubscription,payType:" + payType + ",productId:" + productId + ",payload:" + payload);
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        iPay.requestSubscription(activity, 0, productId, payload, isSetAccountId,iPayCallback);
    }

    /**
     * Forwards the token and callback to the pay method for the type.
     */
    @Override
    public void acknowledgePurchase(@NonNull PayType payType, @NotNull String token, @NonNull IAcknowledgeCallback callback) {
        RLog.info(
                TAG,
                "acknowledgePurchase,payType:" + payType);
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        iPay.acknowledgePurchase(token, callback);
    }

    /**
     * Consumes through the pay method's doHangJob with no context and an empty order id.
     * DoHangJobProxy calls this with a null callback.
     */
    @Override
    public void consumeProduct(PayType payType, PurchaseInfo info, IResult<String> callback) {
        RLog.info(TAG, "consumeProduct, payType:" + payType + ",info:" + info);
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        iPay.doHangJob(null, "", info, callback);
    }

    /**
     * Prepares the caller's params for a pay without an order (retry settings, pay type,
     * callback). It then starts the pay through PayCallbackProxy with an empty order id and
     * isSetAccountId true. Null params or a null callback return silently.
     */
    private void requestPayWithRetry(Activity activity, ChargeCurrencyReqParams reqParams, PayType payType, String productId, final String payload, int retryCount, int intervalMs, int timeOutMs, final IPayCallback<String> iPayCallback) {
        RLog.info(TAG, String.format("---requestPayWithRetry productId = %s, payload = %s---", productId, payload));
        if (!this.checkNotNull(reqParams, iPayCallback)) {
            return;
        }
        reqParams.setContext(activity);
        reqParams.setRetryCount(retryCount);
        reqParams.setIntervalMs(intervalMs);
        reqParams.setTimeOutMs(timeOutMs);
        reqParams.setPayType(payType);
        reqParams.setCallback(iPayCallback);
        // The proxy gets the same params, so a successful GOOGLE_PLAY pay is reported through
        // reportPurchase with them.
        this.requestPay(activity, reqParams, payType, productId, payload, true, new PayCallbackProxy(payType, "", reqParams, payload, iPayCallback));
    }

    /**
     * Launches the pay method chosen by payType. It first caches a "105" trace under
     * TRACE_FOR_PAY_REQ, which PayCallbackProxy completes on success or failure. GOOGLE_PLAY with
     * subscription type 1 starts a subscription, type 2 replaces the old product's subscription
     * using the proration mode, and anything else is a normal pay with the params' uid.
     */
    private void requestPay(Activity activity, ChargeCurrencyReqParams reqParams, PayType payType, String productId, final String payload, boolean isSetAccountId, final IPayCallback iPayCallback) {
        IPayMethod iPay = PayMethodFactory.valueOf(payType);
        try {
            // Cached before the pay starts, so a pay callback that arrives at once still finds the
            // record.
            TraceInfo info = new TraceInfo("105");
            info.setClientversion(reqParams.getClientVersion());
            long now = System.currentTimeMillis();
            info.setApptime(now);
            info.setTraceid(TraceReport.Companion.getTraceId());
            info.setProdId(reqParams.getProductId());
            info.setUid(String.valueOf(reqParams.getUid()));
            TraceReport.getInstance().setCacheInfo("TRACE_FOR_PAY_REQ", info);
        } catch (Exception e) {
            e.printStackTrace();
            RLog.error(TAG, "TraceReport 2 fail errMsg = %s", e.getMessage());
        }

        RLog.debug(TAG, String.format("---requestPay SubscriptionType=%s ProductId = %s", reqParams.getSubscriptionType(), reqParams.getProductId()));

        // The branch reads the pay type stored on the params, while the method object comes from
        // the payType argument; both callers set them to the same value.
        if (reqParams.getPayType() == PayType.GOOGLE_PLAY && reqParams.getSubscriptionType() == 1) {
            iPay.requestSubscription(activity, reqParams.getUid(), productId, payload, isSetAccountId,iPayCallback);
        } else if (reqParams.getPayType() == PayType.GOOGLE_PLAY && reqParams.getSubscriptionType() == 2) {
            // The old product id and proration mode must be set on the params by the caller;
            // doOrderRequest copies both onto the clone.
            iPay.updateSubscription(activity, reqParams.getUid(), reqParams.getOldProductId(), productId, reqParams.getProrationMode(), payload, isSetAccountId,iPayCallback);
        } else {
            iPay.requestPay(activity, reqParams.getUid(), productId, payload, isSetAccountId,iPayCallback);
        }
    }

    /**
     * Sends the purchase report for a payment started through PayCallbackProxy. It fills gaps in
     * the purchase data from the locally stored payload, and builds fresh report params from the
     * charge params with 50 retries 5000 ms apart and retryType "0". It then announces
     * REPORT_START, sends command 1045 and caches the pay-token trace "20150". The reply goes to
     * onReportPurchase, which calls iPayCallback.
     */
    private void reportPurchase(@NonNull final ChargeCurrencyReqParams payOrderInfo, @NonNull String purchaseData, @NonNull String purchaseSign, @NonNull String orderId, @NonNull final IPayCallback iPayCallback) {
        long requestTime = System.currentTimeMillis();
        RLog.info(TAG, String.format("---reportPurchase purchaseData = %s, purchaseSign = %s, requestTime = %s---", purchaseData, purchaseSign, requestTime));

        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            // Patching happens only when the purchase lacks a developer payload. chOrderId is
            // added only in that same case, and only if it is missing too.
            if (!jsonObject.has(JSON_KEY_PAYLOAD)) {
                // The stored payload lives in the "SP_NAME_TMP" preferences under "SP_KEY_PL_"
                // plus the product id, for example "SP_KEY_PL_gold_100". A missing entry gives "".
                String storedPayload = getPayLoad(payOrderInfo.getContext(), payOrderInfo.getProductId());
                RLog.info(TAG, "readPay:" + storedPayload);
                // The stored payload is itself JSON. Its developerPayload and chOrderId fields are
                // copied, and each one is skipped when empty.
                String developerPayload = getPayLoad(storedPayload);
                if (developerPayload != null && !developerPayload.isEmpty()) {
                    jsonObject.put(JSON_KEY_PAYLOAD, developerPayload);
                } else {
                    RLog.info(TAG, "getPayLoad empty");
                }

                if (!jsonObject.has(JSON_KEY_CHORDERID)) {
                    String chOrderid = getCHOrderId(storedPayload);
                    if (chOrderid != null && !chOrderid.isEmpty()) {
                        jsonObject.put(JSON_KEY_CHORDERID, chOrderid);
                    } else {
                        RLog.info(TAG, "getCHOrderId empty");
                    }
                } else {
                    RLog.info(TAG, "already has chOrderId");
                }

                purchaseData = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RLog.info(TAG, String.format("---reportPurchase fix purchaseData = %s---", purchaseData));

        // A new params object is built for each report, so the charge params keep their own retry
        // settings and callback.
        final ReportPurchaseReqParams params = new ReportPurchaseReqParams();
        params.clone(payOrderInfo);
        params.setCurrencyType(payOrderInfo.getCurrencyType());
        params.setData(purchaseData);
        params.setSign(purchaseSign);
        params.setOrderId(orderId);
        params.setFrom(payOrderInfo.getFrom());
        params.setPayMethod(PayMethodFactory.valueOf(payOrderInfo.getPayType()));
        params.setPayType(payOrderInfo.getPayType());
        params.setSubscriptionType(payOrderInfo.getSubscriptionType());
        // Retry type 1, 5000 ms interval and 50 retries are fixed for purchase reports, whatever
        // the order used.
        params.setRetryType(1);
        params.setIntervalMs(5 * 1000);
        params.setRetryCount(50);
        params.setRequestTime(requestTime);
        params.setToken(payOrderInfo.getToken());
        params.setTokenCallback(payOrderInfo.getTokenCallback());
        params.setTraceid(payOrderInfo.getTraceid());
        params.setProductid(payOrderInfo.getProductId());

        params.setCallback(iPayCallback);
        params.setExpand(payOrderInfo.getExpand());
        // retryType "0" is added only when the expand lacks the key; for example {} becomes
        // {"retryType":"0"} and {"retryType":"2"} stays as it is.
        params.setExpand(putExpandAppend(params.getExpand(), "retryType", "0", false));
        // A refreshed token replaces the copied one; null keeps it.
        IToken iToken = payOrderInfo.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                params.setToken(newToken);
                RLog.info(TAG, "reportPurchase--1-newToken updated");
            }
        }

        // REPORT_START is announced before the request is sent, with ids read from the final,
        // possibly patched purchase data.
        if (null != iPayCallback) {
            String gpOrderid = getGPOrderId(purchaseData);
            String chorderid = getCHOrderId(purchaseData);
            String payload = getPayLoad(purchaseData);
            PayCallBackBean payCallBackBean = new PayCallBackBean(orderId, params.getProductid(), gpOrderid, params.getRequestTime(), chorderid, payload, purchaseData, purchaseSign, PurchaseStatus.REPORT_START);
            iPayCallback.onPayStatus(PurchaseStatus.REPORT_START, payCallBackBean);
        }
        // The report params are both the request body source and the ext param, so
        // onReportPurchase reads this same object back.
        IRequest iRequest = this.revenueService.obtainRequest(1045, params);
        iRequest.setExtParam(params);
        this.revenueService.sendRequest(iRequest);
        // Caching under TRACE_FOR_PAY_TOKEN replaces any earlier pay-token record, and the request
        // sequence is mapped to it for onRequestError.
        try {
            TraceInfo traceInfo = new TraceInfo("20150");
            traceInfo.setClientversion(payOrderInfo.getClientVersion());
            traceInfo.setApptime(System.currentTimeMillis());
            traceInfo.setUid(String.valueOf(payOrderInfo.getUid()));
            traceInfo.setTraceid(TraceReport.Companion.getTraceId());
            traceInfo.setOrderid(orderId);
            TraceReport.getInstance().setCacheInfo(
                    "TRACE_FOR_PAY_TOKEN",
                    traceInfo
            );
            TraceReport.getInstance().setCacheReq(
                    iRequest.getReqSeq(),
                    "TRACE_FOR_PAY_TOKEN"
            );
        } catch (Exception e) {
            RLog.error(TAG, "TraceReport s 20150 fail errMsg = %s", e.getMessage());
        }
    }

    /**
     * Report overload used by doHangJob and doHangJobByProductId. It patches the purchase data the
     * same way, but looks up the stored payload by the product id inside the data. It then writes
     * data, sign, retry settings and retryType "1" onto the given params themselves, sends 1045
     * and caches a "20151" trace that carries source.
     */
    private void reportPurchase(
            @NonNull final ReportPurchaseReqParams payOrderInfo, @NonNull String purchaseData, @NonNull String purchaseSign, int source) {
        long requestTime = System.currentTimeMillis();

        RLog.info(TAG, "消耗 reportPurchase ---- " + purchaseData);
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            if (!jsonObject.has(JSON_KEY_PAYLOAD)) {
                // The product id comes from the purchase data, not from the params, since
                // getReportRequestParams sets no product id.
                String storedPayload = getPayLoad(payOrderInfo.getContext(), getProductId(purchaseData));
                RLog.info(TAG, "readPay:" + storedPayload);
                String developerPayload = getPayLoad(storedPayload);
                if (developerPayload != null && !developerPayload.isEmpty()) {
                    jsonObject.put(JSON_KEY_PAYLOAD, developerPayload);
                } else {
                    RLog.info(TAG, "getPayLoad empty");
                }

                if (!jsonObject.has(JSON_KEY_CHORDERID)) {
                    String chOrderid = getCHOrderId(storedPayload);
                    if (chOrderid != null && !chOrderid.isEmpty()) {
                        jsonObject.put(JSON_KEY_CHORDERID, chOrderid);
                    } else {
                        RLog.info(TAG, "getCHOrderId empty");
                    }
                } else {
                    RLog.info(TAG, "already has chOrderId");
                }

                purchaseData = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RLog.info(TAG, String.format("--start-reportPurchase, purchaseData = %s, purchaseSign = %s, requestTime = %s ，uid = %s，oderid = %s", purchaseData, purchaseSign, requestTime, payOrderInfo.getUid(), payOrderInfo.getOrderId()));

        // These writes change the caller's params object, so a later doHangJob with the same
        // params starts from these values.
        payOrderInfo.setData(purchaseData);
        payOrderInfo.setSign(purchaseSign);
        payOrderInfo.setRetryType(1);
        payOrderInfo.setIntervalMs(5 * 1000);
        payOrderInfo.setRetryCount(50);
        payOrderInfo.setRequestTime(requestTime);
        // An expand that already holds retryType, such as the "2" from doReportPurchase, keeps its
        // value.
        payOrderInfo.setExpand(putExpandAppend(payOrderInfo.getExpand(), "retryType", "1", false));
        IToken iToken = payOrderInfo.getTokenCallback();
        if (iToken != null) {
            String newToken = iToken.onUpdateToken();
            if (newToken != null) {
                payOrderInfo.setToken(newToken);
                RLog.info(TAG, "reportPurchase--1-newToken updated");
            }
        }

        // The params already carry DoHangJobProxy as their callback, set by doHangJob or
        // doHangJobByProductId, so onReportPurchase answers through it.
        IRequest iRequest = this.revenueService.obtainRequest(1045, payOrderInfo);
        iRequest.setExtParam(payOrderInfo);
        this.revenueService.sendRequest(iRequest);
        try {
            TraceInfo traceInfo = new TraceInfo("20151");
            traceInfo.setClientversion(payOrderInfo.getClientVersion());
            traceInfo.setApptime(System.currentTimeMillis());
            traceInfo.setUid(String.valueOf(payOrderInfo.getUid()));
            traceInfo.setTraceid(TraceReport.Companion.getTraceId());
            traceInfo.setOrderid(payOrderInfo.getOrderId());
            traceInfo.setProdId(payOrderInfo.getProductid());
            // source is recorded as text; for example source 4 becomes "4".
            traceInfo.setSource(String.valueOf(source));
            TraceReport.getInstance().setCacheInfo(
                    "TRACE_FOR_PAY_TOKEN",
                    traceInfo
            );
            TraceReport.getInstance().setCacheReq(
                    iRequest.getReqSeq(),
                    "TRACE_FOR_PAY_TOKEN"
            );


        } catch (Exception e) {
            RLog.error(TAG, "TraceReport s 20151 fail errMsg = %s", e.getMessage());
        }
    }

    /**
     * Wraps a caller's IResult for purchase reports sent by doHangJob and doHangJobByProductId.
     * Success passes straight through; failure codes -20, -10, -500 and -400 are treated as
     * already reported.
     */
    private class DoHangJobProxy implements IResult<String> {
        private PurchaseInfo mPurchaseInfo;
        private ReportPurchaseReqParams params;
        private IResult<String> iResult;

        public DoHangJobProxy(
                ReportPurchaseReqParams params,
                PurchaseInfo purchaseInfo,
                PayType payType,
                IResult<String> iResult) {
            mPurchaseInfo = purchaseInfo;
            this.iResult = iResult;
            this.params = params;
            // payType is only logged; consumption below always uses GOOGLE_PLAY.
            RLog.debug(TAG, "payType: " + payType);
        }

        @Override
        public void onSuccess(String result, PayCallBackBean payCallBackBean) {
            iResult.onSuccess(result, payCallBackBean);
        }

        /**
         * For example, code -20 on a one-time purchase consumes it through consumeProduct and
         * calls onFail(-20, "DoHangJobProxy, already reported! consumeOrder directly", null). Code
         * -1 passes through unchanged.
         */
        @Override
        public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
            if (code != -20 && code != -10 && code != -500 && code != -400) {
                iResult.onFail(code, failReason, payCallBackBean);
            } else {
                if (params != null && params.getSubscriptionType() == 0) {
                    // Consumption always uses the GOOGLE_PLAY pay method, whatever pay type the
                    // report used, and passes no callback, so its result is not observed.
                    consumeProduct(PayType.GOOGLE_PLAY, mPurchaseInfo, null);
                    iResult.onFail(code, "DoHangJobProxy, already reported! consumeOrder directly", null);
                } else {
                    iResult.onFail(code, "DoHangJobProxy, already reported!", payCallBackBean);

                }
            }
        }
    }

    /**
     * Sits between a pay method and the caller's IPayCallback. On success it reports GOOGLE_PLAY
     * purchases to the server and lets the report reply answer the caller, while other types
     * succeed at once. A GOOGLE_PLAY failure first looks for an unconsumed purchase of the same
     * product, and onPayStart records that payment has begun.
     */
    private class PayCallbackProxy implements IPayCallback<PurchaseInfo> {
        private PayType payType;
        private String orderId = "";
        private long requestTime;
        private ChargeCurrencyReqParams params;
        private IPayCallback iPayCallback;
        private String payLoad;


        /**
         * One report object is reused for events 3, 4, 5 and 101, so fields set for one event stay
         * in the next.
         */
        private CReportResponse reportResponse;


        /**
         * requestTime is the proxy's creation time, so delays count from the start of the pay
         * call. A null order id becomes "".
         */
        public PayCallbackProxy(PayType payType, String payResponseorderid, ChargeCurrencyReqParams requestParams, String payLoad, IPayCallback iPayCallback) {
            this.payType = payType;
            if (payResponseorderid != null) {
                this.orderId = payResponseorderid;
            }
            // Set once per proxy; a risk resend or a retry inside the pay method does not reset
            // it.
            this.requestTime = System.currentTimeMillis();
            this.params = requestParams;
            this.iPayCallback = iPayCallback;
            this.payLoad = payLoad;
            reportResponse = new CReportResponse();
            reportResponse.mPaysource = requestParams.getFrom();
            reportResponse.mUid = requestParams.getUid();
            reportResponse.mOrderId = orderId;
            // Service and function names are always the defaults here, without a router lookup.
            reportResponse.mServiceName = mDefaultServiceName;
            reportResponse.mFunctionName = mDefaultFunctionName;
            reportResponse.mPayTraceId = requestParams.getTraceid();
            reportResponse.mPageId = mPageId;
        }

        @Override
        public void onSuccess(PurchaseInfo result, PayCallBackBean payCallBackBean) {
            long mDelay = System.currentTimeMillis() - requestTime;
            long purchaseTime = 0;
            String gpOrderid = "";

            // A null result skips both branches; the PAY_SUCCESS status, paid record, trace and
            // event 4 below still follow.
            if (result != null) {
                if (payType == PayType.GOOGLE_PLAY) {
                    // The local record needs both the proxy's pay type and the params' pay type to
                    // be GOOGLE_PLAY.
                    if (params.getPayType() == PayType.GOOGLE_PLAY) {
                        PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                        purchaseStatusInfo.uid = params.getUid();
                        purchaseStatusInfo.status = PurchaseStatus.PAY_SUCCESS.getCode();
                        purchaseStatusInfo.productId = params.getProductId();
                        purchaseStatusInfo.orderId = orderId;
                        purchaseStatusInfo.purchaseData = result.data;
                        purchaseStatusInfo.purchaseSign = result.signature;
                        if (purchaseStatusInfo.chorderid.isEmpty()) {
                            purchaseStatusInfo.chorderid = getChOrderidByPayload(payLoad);
                        }

                        PurchaseStatusImpl.savePurchaseStatus(params.getContext(), purchaseStatusInfo);
                    }

                    // The caller's onSuccess is not called here. The report is sent with
                    // iPayCallback as its callback, so onReportPurchase answers the caller.
                    reportPurchase(params, result.data, result.signature, orderId, iPayCallback);

                    RLog.info(TAG, String.format(Locale.ENGLISH, "pay success, start to reportPurchase! ---PayCallbackProxy requestTime =%s , Uid =%s, OrderId =%s", requestTime, params.getUid(), orderId));

                    // Purchase time and store order id are read from the purchase JSON for the
                    // bean and for event 4; each is 0 or "" when missing.
                    purchaseTime = getPurchaseTime(result.data);
                    gpOrderid = getGPOrderId(result.data);

                    // A bean supplied by the pay method is kept; otherwise one is built from the
                    // purchase.
                    if (null == payCallBackBean) {
                        payCallBackBean = new PayCallBackBean(orderId, params.getProductId(), gpOrderid, purchaseTime, null, payLoad, result.data, result.signature, PurchaseStatus.PAY_SUCCESS);
                    }
                } else {
                    if (null == payCallBackBean) {
                        payCallBackBean = new PayCallBackBean(orderId, params.getProductId(), "", requestTime, null, payLoad, null, null, PurchaseStatus.PAY_SUCCESS);
                    }
                    // Non-GOOGLE_PLAY types succeed here with the fixed text "pay success!",
                    // without any server report.
                    iPayCallback.onSuccess("pay success!", payCallBackBean);

                    RLog.info(
                            TAG,
                            String.format(
                                    Locale.ENGLISH,
                                    "---PayCallbackProxy-pay-onSuccess: requestTime = %s, delay = %s, Uid =%s, OrderId =%s",
                                    requestTime,
                                    mDelay + "",
                                    params.getUid(),
                                    orderId
                            )
                    );
                }

            }

            if (null != iPayCallback) {
                // PAY_SUCCESS follows REPORT_START for GOOGLE_PLAY, because reportPurchase above
                // announces its start synchronously.
                iPayCallback.onPayStatus(PurchaseStatus.PAY_SUCCESS, payCallBackBean);
            }

            // Every success adds the product to the paid record, which getPaidProducts reads
            // later.
            PaidRecord.savePaidProduct(params.getContext(), params.getUid(), params.getProductId());
            // If no pay-request record was cached, the exception from the missing record is caught
            // here.
            try {
                TraceInfo info = TraceReport.getInstance().getCacheInfo("TRACE_FOR_PAY_REQ");
                long now = System.currentTimeMillis();
                info.setCompletetime(now - info.getApptime());
                info.setOrderid(orderId);
                info.setPaysourceorderid(gpOrderid);
                info.setResult("Success");
                info.setReturncode("0");
                info.setUid(String.valueOf(params.getUid()));
                TraceReport.getInstance().doReport(info);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Event 4 carries the store order id and purchase time read above, or "" and 0 for
            // other pay types.
            if (iPayReporter != null) {
                reportResponse.mGPOrderId = gpOrderid;
                reportResponse.mPurchaseTime = purchaseTime + "";
                reportResponse.mDelay = mDelay + "";

                reportResponse.mEventId = "4";
                reportResponse.mEventaliae = "支付成功";
                reportResponse.mErrCode = "0";
                reportResponse.mErrMsg = "pay success!";
                iPayReporter.onPayResult(reportResponse);
            }
        }

        /**
         * Only GOOGLE_PLAY checks for a stuck purchase; other types fail straight away.
         */
        @Override
        public void onFail(final int code, final String failReason, final PayCallBackBean payCallBackBean) {
            // Copies of the pay error, needed because the inner callbacks' own code and failReason
            // parameters hide these.
            int payResponseCode = code;
            String payResponseFailReason = failReason;
            if (payType == PayType.GOOGLE_PLAY) {
                final long mDelay = System.currentTimeMillis() - requestTime;
                // hasHangPayJob yields only the first unconsumed purchase found.
                hasHangPayJob(params.getContext(), payType, new IResult<PurchaseInfo>() {
                    @Override
                    public void onSuccess(PurchaseInfo result, PayCallBackBean payCallBackBean) {
                        // A purchase whose data lacks productId yields "", which never matches a
                        // real product id.
                        final String dohangProductId = getProductId(result.data);

                        RLog.info(
                                TAG,
                                String.format(
                                        Locale.ENGLISH,
                                        "---PayCallbackProxy, pay onFail--hasHangPayJob: requestTime = %s, delay = %s, uid = %s, orderid = %s, dohangProductId = %s",
                                        requestTime,
                                        mDelay + "",
                                        params.getUid(),
                                        orderId,
                                        dohangProductId
                                )
                        );
                        // Same product: the failure is not passed on. The purchase is reported
                        // instead, and the report reply answers the caller.
                        if (dohangProductId.equals(params.getProductId())) {
                            RLog.info(
                                    TAG,
                                    String.format(
                                            Locale.ENGLISH,
                                            "---PayCallbackProxy, pay onFail--hasHangPayJob, dohangProductId = productId, start to reportPurchase"
                                    )
                            );
                            // Event 5 is still sent for the failed pay, but with the recovered
                            // purchase's store order id and time.
                            final long purchaseTimeHas = getPurchaseTime(result.data);
                            final String gpOrderidHas = getGPOrderId(result.data);
                            if (iPayReporter != null) {
                                reportResponse.mGPOrderId = gpOrderidHas;
                                reportResponse.mPurchaseTime = purchaseTimeHas + "";
                                reportResponse.mDelay = mDelay + "";

                                reportResponse.mEventId = "5";
                                reportResponse.mEventaliae = "支付失败";
                                reportResponse.mErrCode = code + "";
                                reportResponse.mErrMsg = "pay Fail! but hasHangPayJob, dohangProductId=" + dohangProductId + ",current productId=" + params.getProductId() + ",orderid:" + orderId + ", gpOrderIdHas:" + gpOrderidHas + ",failReason" + failReason;
                                iPayReporter.onPayResult(reportResponse);
                            }
                            reportPurchase(params, result.data, result.signature, orderId, iPayCallback);
                        } else {
                            RLog.info(
                                    TAG,
                                    String.format(
                                            Locale.ENGLISH,
                                            "---PayCallbackProxy, pay onFail--no hasHangPayJob: requestTime = %s, delay = %s, uid = %s, orderid = %s, dohangProductId = %s",
                                            requestTime,
                                            mDelay + "",
                                            params.getUid(),
                                            orderId,
                                            dohangProductId
                                    )
                            );
                            // The caller is failed now, before the delayed recheck below runs.
                            failCallBackInternal(payResponseCode, payResponseFailReason, payCallBackBean);
                            // check again after 60s in case the purchase only completes late
                            ThreadPool.getDefault().mainThreadIO().postDelay(() -> {
                                hasHangPayJob(params.getContext(), payType, new IResult<PurchaseInfo>() {
                                    @Override
                                    public void onSuccess(PurchaseInfo result, PayCallBackBean payCallBackBean) {

                                        final String dohangProductId2 = getProductId(result.data);
                                        // A match found on the recheck is reported even though the
                                        // caller has already had onFail.
                                        if (dohangProductId2.equals(params.getProductId())) {

                                            final long purchaseTimeHas = getPurchaseTime(result.data);
                                            final String gpOrderidHas = getGPOrderId(result.data);
                                            if (iPayReporter != null) {
                                                reportResponse.mGPOrderId = gpOrderidHas;
                                                reportResponse.mPurchaseTime = purchaseTimeHas + "";
                                                reportResponse.mDelay = mDelay + "";

                                                reportResponse.mEventId = "5";
                                                reportResponse.mEventaliae = "支付失败";
                                                reportResponse.mErrCode = code + "";
                                                reportResponse.mErrMsg = "pay Fail! but hasHangPayJob-- 60s retry!, dohangProductId=" + dohangProductId + ",current productId=" + params.getProductId() + ",orderid:" + orderId + ", gpOrderIdHas:" + gpOrderidHas + ",failReason" + failReason;
                                                iPayReporter.onPayResult(reportResponse);
                                            }
                                            reportPurchase(params, result.data, result.signature, orderId, iPayCallback);
                                        }
                                    }

                                    // Still nothing after the recheck: no further action.
                                    @Override
                                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {

                                    }
                                });

                            }, 60 * 1000);
                        }

                    }

                    @Override
                    public void onFail(int code, String failReason, PayCallBackBean payCallBackBean) {
                        // A failed query fails the caller with the original pay code and reason,
                        // not the query's.
                        failCallBackInternal(payResponseCode, payResponseFailReason, payCallBackBean);
                    }
                });

                // The pay-request trace is completed with the pay code, for GOOGLE_PLAY only.
                try {
                    TraceInfo info = TraceReport.getInstance().getCacheInfo("TRACE_FOR_PAY_REQ");
                    long now = System.currentTimeMillis();
                    info.setCompletetime(now - info.getApptime());
                    info.setOrderid(orderId);
                    info.setResult("Fail");
                    info.setReturncode(String.valueOf(code));
                    TraceReport.getInstance().doReport(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Every other pay type takes the common failure exit at once.
                failCallBackInternal(payResponseCode, payResponseFailReason, payCallBackBean);
            }
        }

        /**
         * Signals that the pay page opened. It sends PAY_START status and onPayStart to the
         * caller, writes a PAY_START record for GOOGLE_PLAY, reports event "3", sends a
         * channel-page request trace and caches a channel-page result trace.
         */
        @Override
        public void onPayStart() {
            String chOrderid = getChOrderidByPayload(payLoad);

            if (null != iPayCallback) {
                // Status comes before onPayStart, and both are skipped when there is no caller
                // callback.
                PayCallBackBean payCallBackBean = new PayCallBackBean(orderId, params.getProductId(),
                        "", requestTime, chOrderid, payLoad, null, null, PurchaseStatus.PAY_START
                );
                iPayCallback.onPayStatus(PurchaseStatus.PAY_START, payCallBackBean);
                iPayCallback.onPayStart();
            }
            // The record stores the stage right before the pay sheet, so queryHangJobsByLocalCache
            // can later match it by chOrderId.
            if (params.getPayType() == PayType.GOOGLE_PLAY) {
                PurchaseStatusInfo purchaseStatusInfo = new PurchaseStatusInfo();
                purchaseStatusInfo.uid = params.getUid();
                purchaseStatusInfo.status = PurchaseStatus.PAY_START.getCode();
                purchaseStatusInfo.productId = params.getProductId();
                // chOrderId comes from the payload and is "" when the payload is not JSON or lacks
                // the field.
                purchaseStatusInfo.chorderid = chOrderid;
                purchaseStatusInfo.orderId = orderId;

                PurchaseStatusImpl.savePurchaseStatus(params.getContext(), purchaseStatusInfo);

            }

            // The delay counts from the proxy's creation, so it measures how long the pay page
            // took to appear.
            long mDelay = System.currentTimeMillis() - requestTime;
            RLog.info(
                    TAG,
                    String.format(
                            Locale.ENGLISH,
                            "---PayCallbackProxy-onPayStart: requestTime = %s, delay = %s, uid = %s, orderid = %s",
                            requestTime,
                            mDelay + "",
                            params.getUid(),
                            orderId
                    )
            );
            // The event 3 delay stays on the shared report object until a later event overwrites
            // it.
            if (iPayReporter != null) {
                reportResponse.mDelay = mDelay + "";

                reportResponse.mEventId = "3";
                reportResponse.mEventaliae = "支付页面被拉起";
                reportResponse.mErrCode = "0";
                reportResponse.mErrMsg = "start pay---Pull up the payment page";
                iPayReporter.onPayStart(reportResponse);
            }

            try {
                // This record is sent at once with the current trace id and, when known, the order
                // id.
                TraceInfo info = new TraceInfo("event_payment_channelPage_request");
                long now = System.currentTimeMillis();
                info.setApptime(now);
                info.setClientversion(params.getClientVersion());
                info.setUid(String.valueOf(params.getUid()));
                info.setTraceid(TraceReport.Companion.getTraceId());

                if (orderId != null) {
                    info.setOrderid(orderId);
                }

                JSONArray jArray = new JSONArray();
                JSONObject jObject = new JSONObject();
                // payChannel and payMethod are service fields last set by doOrderRequest, so they
                // describe the most recent order. payWithProductId never sets them.
                jObject.put("chid", payChannel);
                jObject.put("payMethod", payMethod);

                jArray.put(jObject);
                info.setPaymentmsg(jArray.toString());

                TraceReport.getInstance().doReport(info);
            } catch (Exception e) {
                RLog.error(TAG, "TraceReport onPayStart1 error.", e);
                e.printStackTrace();
            }

            try {
                TraceInfo info = new TraceInfo("event_payment_channelPage_result");
                long now = System.currentTimeMillis();
                info.setApptime(now);
                info.setClientversion(params.getClientVersion());
                info.setUid(String.valueOf(params.getUid()));

                JSONArray jArray = new JSONArray();
                JSONObject jObject = new JSONObject();
                jObject.put("chid", payChannel);
                jObject.put("payMethod", payMethod);

                jArray.put(jObject);
                info.setPaymentmsg(jArray.toString());
                info.setTraceid(TraceReport.Companion.getTraceId());

                // Only cached, not sent; it waits under TRACE_FOR_PAY_PAGE.
                TraceReport.getInstance().setCacheInfo("TRACE_FOR_PAY_PAGE", info);
            } catch (Exception e) {
                RLog.error(TAG, "TraceReport onPayStart error.", e);
                e.printStackTrace();

            }

        }

        /**
         * Passes status from the pay method on unchanged.
         */
        @Override
        public void onPayStatus(PurchaseStatus purchaseStatus, PayCallBackBean payCallBackBean) {
            iPayCallback.onPayStatus(purchaseStatus, payCallBackBean);
        }

        /**
         * Common failure exit. It builds a PAY_CANCEL or PAY_FAIL bean, sends the status and then
         * onFail with "pay fail! failReason:" prefixed, reports event "5" then "101", and sends a
         * cloud log unless the code is 1. The incoming bean is replaced whenever a callback
         * exists.
         */
        private void failCallBackInternal(int code, String failReason, PayCallBackBean payCallBackBean) {
            String errMsg = "pay fail! failReason:" + failReason;

            if (null != iPayCallback) {
                // For GOOGLE_PLAY, code 1 is treated as a cancel: code 1 gives PAY_CANCEL and code
                // 6 gives PAY_FAIL. Other pay types always get PAY_FAIL.
                if (payType == PayType.GOOGLE_PLAY && code == 1) {
                    payCallBackBean = new PayCallBackBean(orderId, params.getProductId(), "", requestTime, null, payLoad, null, null, PurchaseStatus.PAY_CANCEL);
                    iPayCallback.onPayStatus(PurchaseStatus.PAY_CANCEL, payCallBackBean);
                } else {
                    payCallBackBean = new PayCallBackBean(orderId, params.getProductId(), "", requestTime, null, payLoad, null, null, PurchaseStatus.PAY_FAIL);
                    iPayCallback.onPayStatus(PurchaseStatus.PAY_FAIL, payCallBackBean);
                }

                // onFail carries the prefixed message; for example reason "busy" becomes "pay
                // fail! failReason:busy".
                iPayCallback.onFail(code, errMsg, payCallBackBean);
            }


            long mDelay = System.currentTimeMillis() - requestTime;
            RLog.info(
                    TAG,
                    String.format(
                            Locale.ENGLISH,
                            "---PayCallbackProxy, pay onFail: requestTime = %s, delay = %s, uid = %s, orderid = %s",
                            requestTime,
                            mDelay + "",
                            params.getUid(),
                            orderId
                    )
            );

            // Event 5 and the "101" summary share the same code and message on one report object.
            if (iPayReporter != null) {
                reportResponse.mDelay = mDelay + "";

                reportResponse.mEventId = "5";
                reportResponse.mEventaliae = "支付失败";
                reportResponse.mErrCode = code + "";
                reportResponse.mErrMsg = errMsg;

                iPayReporter.onPayResult(reportResponse);

                //上报购买业务
                reportResponse.mEventId = "101";
                // The summary reuses the failure alias and message set for event 5; only the event
                // id changes.
                iPayReporter.onPurchaseSummaryResult(reportResponse);
            }

            // Code 1 skips the cloud log for every pay type, not only for GOOGLE_PLAY cancels.
            if (code != 1) {
                String cloudlog = combiCloudLogString(code, errMsg, params.toString(), "");
                CloudLogHelper.sendLog("onRequestPay", cloudlog);
            }
        }
    }

    /**
     * Builds brace-wrapped text, not JSON; for example code -1, message "x", params "p" and result
     * "" give "{cdoe:-1,errorMsg:x,request:p,respone:}".
     */
    private String combiCloudLogString(
            int code, String errMsg, String params, String result) {
        return "{" + "cdoe:" + code + "," + "errorMsg:" + errMsg + "," + "request:" + params + "," + "respone:" + result + "}";
    }

    /**
     * Both params and callback must be non-null for a call to go ahead; callers return without
     * calling back otherwise.
     */
    private boolean checkNotNull(RequestParams requestParams, IResult iResult) {
        return requestParams != null && iResult != null;
    }

    /**
     * Delivers a result to the params' callback on the main thread: directly when already there,
     * otherwise posted. Null params or a null callback drop it.
     */
    public <T> void onSuccess(RequestParams params, final T t, final PayCallBackBean payCallBackBean) {
        if (null == params) {
            return;
        }
        final IResult iResult = params.getCallback();
        if (null == iResult) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            iResult.onSuccess(t, payCallBackBean);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(() -> iResult.onSuccess(t, payCallBackBean));
        }
    }

    /**
     * Delivers a failure on the main thread by the same rule as onSuccess; a null callback drops
     * it.
     */
    public void onFail(String seq, int responseCode, final String errMsg, final IResult iResult, final PayCallBackBean payCallBackBean) {
        if (null == iResult) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            iResult.onFail(responseCode, errMsg, payCallBackBean);
        } else {
            ThreadPool.getDefault().mainThreadIO().execute(() -> iResult.onFail(responseCode, errMsg, payCallBackBean));
        }
    }

    /**
     * Reads "orderId" from purchase JSON. Bad JSON or a missing key (getString throws) gives "";
     * for example {"orderId":"o1"} gives "o1".
     */
    private String getGPOrderId(String data) {
        String gporderid = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                gporderid = object.getString("orderId");
                if (null == gporderid) {
                    gporderid = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPurchaseTime--PayCallbackProxy data =%s, Exception =%s", data, e.getMessage()));
            }
        }

        RLog.info(TAG, String.format(Locale.ENGLISH, "getGPOrderId success ---PayCallbackProxy data =%s , orderId =%s", data, gporderid));
        return gporderid;
    }

    /**
     * Reads "productId" from purchase JSON. Bad JSON or a missing key gives ""; for example
     * {"productId":"p1"} gives "p1".
     */
    private String getProductId(String data) {
        String productId = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                productId = object.getString("productId");
                if (null == productId) {
                    productId = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --productId--PayCallbackProxy data=%s , Exception =%s", data, e.getMessage()));
            }
        }

        RLog.info(TAG, String.format(Locale.ENGLISH, "getProductId success ---PayCallbackProxy data=%s , orderId =%s", data, productId));
        return productId;
    }

    /**
     * Reads chOrderId from payload JSON. A missing, empty or unparsable value gives "", with an
     * error log.
     */
    private String getChOrderidByPayload(String data) {
        String chOrderId = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                chOrderId = object.getString(JSON_KEY_CHORDERID);
                if (null == chOrderId || chOrderId.equals("")) {
                    chOrderId = "";
                    RLog.error(TAG, "data parser fail --getChOrderidByPayload =null ");
                }
                return chOrderId;
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPayLoad--getChOrderidByPayload data:%s , Exception:%s", data, e.getMessage()));
            }
        }

        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---getChOrderidByPayload data =%s , getPayLoad =%s", data, chOrderId));
        return chOrderId;
    }

    /**
     * Reads the payload stored for a product from the "SP_NAME_TMP" preferences. A null context or
     * any error gives "".
     */
    private String getPayLoad(Context context, String productId) {
        if (context == null) {
            RLog.error(TAG, "---reportPurchase read error, context is null");
            return "";
        }

        String storedPayload = "";
        try {
            String SP_NAME_PAYLOAD = "SP_NAME_TMP";
            String SP_KEY_PAYLOAD = "SP_KEY_PL_" + productId;
            RLog.info(TAG, "readPay - key:" + SP_KEY_PAYLOAD);
            // MODE_PRIVATE limits the file to this app, so only code inside the app can have
            // written the payload.
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_PAYLOAD, Context.MODE_PRIVATE);
            storedPayload = sp.getString(SP_KEY_PAYLOAD, "");
            return storedPayload;
        } catch (Exception e) {
            RLog.error(TAG, String.format(Locale.ENGLISH, "---reportPurchase read error = %s", e.toString()));
            e.printStackTrace();
            return storedPayload;
        }
    }

    /**
     * Reads chOrderId from purchase or payload JSON, and gives "" otherwise. Unlike
     * getChOrderidByPayload, it does not log an empty value as an error.
     */
    private String getCHOrderId(String data) {
        String chorderid = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                chorderid = object.getString(JSON_KEY_CHORDERID);
                if (null == chorderid) {
                    chorderid = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getCHOrderId--PayCallbackProxy data =%s , Exception=%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , chorderId =%s", data, chorderid));
        return chorderid;
    }

    /**
     * Reads developerPayload from JSON. A missing, empty or unparsable value gives ""; for example
     * {"developerPayload":"d"} gives "d".
     */
    private String getPayLoad(String data) {
        String payload = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                payload = object.getString(JSON_KEY_PAYLOAD);
                if (null == payload || payload.equals("")) {
                    payload = "";
                    RLog.error(TAG, "data parser fail --getPayLoad =null");
                }
                return payload;
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPayLoad--PayCallbackProxy data=%s , Exception =%s", data, e.getMessage()));
            }
        }

        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser result ---PayCallbackProxy data =%s , getPayLoad =%s", data, payload));
        return payload;
    }

    /**
     * Reads purchaseTime as a long and gives 0 when it is missing or not JSON; for example
     * {"purchaseTime":1700} gives 1700.
     */
    private long getPurchaseTime(String data) {
        long purchaseTime = 0;
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                purchaseTime = object.getLong("purchaseTime");
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getPurchaseTime--PayCallbackProxy data=%s, Exception=%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---PayCallbackProxy data =%s , purchaseTime =%s", data, purchaseTime));
        return purchaseTime;
    }

    /**
     * riskData holds JSON text that contains challengeExtension; for example
     * {"riskData":"{\"challengeExtension\":\"c1\"}"} gives "c1". A missing or empty riskData, or a
     * missing inner key, gives "".
     */
    private String getChallengeExtension(String data) {
        String challengeExtension = "";
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                // A missing riskData key throws here, so the caught exception returns "" and no
                // risk check follows.
                String riskObject = object.getString("riskData");
                if (null != riskObject && !riskObject.equals("")) {
                    JSONObject riskJSONObject = new JSONObject(riskObject);
                    challengeExtension = riskJSONObject.getString("challengeExtension");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --getChallengeExtension--PayCallbackProxy data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---getChallengeExtension data =%s , purchaseTime =%s", data, challengeExtension));
        return challengeExtension;
    }

    /**
     * Adds a key to JSON text and returns the new text; with isOverride false an existing value is
     * kept. Null data is returned as null and non-JSON data unchanged; for example ("{}", "k",
     * "v", false) gives {"k":"v"}.
     */
    private String putExpandAppend(String data, String key, String value, boolean isOverride) {
        if (null != data) {
            try {
                JSONObject object = new JSONObject(data);
                // With override, an existing value is replaced; for example sdkVersion in
                // doOrderRequest always ends up as the value passed.
                if (isOverride || !object.has(key)) {
                    object.put(key, value);
                }
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                RLog.error(TAG, String.format(Locale.ENGLISH, "data parser fail --putExpandAppend data =%s , Exception =%s", data, e.getMessage()));
            }
        }
        RLog.info(TAG, String.format(Locale.ENGLISH, "data parser success ---putExpandAppend data = %s", data));
        return data;
    }

}
