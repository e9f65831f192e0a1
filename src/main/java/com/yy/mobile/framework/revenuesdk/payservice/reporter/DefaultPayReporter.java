/*
 * Adapts the pay SDK's report callbacks to the app's IReporter. Each of the ten event methods
 * hands its CReportResponse to report. report copies the non-null fields into a fresh string map
 * under fixed keys and adds the clientVer and countryCode held since construction. It then calls
 * onReport with the calling method's own name as the event name. Nothing is kept between calls, so
 * every event is reported on its own.
 */
package com.yy.mobile.framework.revenuesdk.payservice.reporter;

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport.CReportResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter;
import com.yy.mobile.framework.revenuesdk.payapi.reporter.IPayReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each event to the app's IReporter, named after the method that got it, with the event's
 * filled fields plus the client version and country code given at construction.
 */
public class DefaultPayReporter implements IPayReporter {
    /**
     * May be null; then every event is dropped in report before any response field is read.
     */
    private final IReporter reporter;
    private final String clientVer;
    private final String countryCode;

    public DefaultPayReporter(IReporter reporter, String clientVer, String countryCode) {
        this.reporter = reporter;
        this.clientVer = clientVer;
        this.countryCode = countryCode;
    }

    @Override
    public void onQueryProductList(CReportResponse response) {
        report("onQueryProductList", response);
    }

    @Override
    public void onOrderResult(CReportResponse response) {
        report("onOrderResult", response);
    }

    @Override
    public void onPurchaseSummaryResult(CReportResponse response) {
        report("onPurchaseSummaryResult", response);
    }

    @Override
    public void onPayResult(CReportResponse response) {
        report("onPayResult", response);
    }

    @Override
    public void onPurchaseReportResult(CReportResponse response) {
        report("onPurchaseReportResult", response);
    }

    @Override
    public void onDoHangJob(CReportResponse response) {
        report("onDoHangJob", response);
    }

    @Override
    public void onDoHangJobByProductId(CReportResponse response) {
        report("onDoHangJobByProductId", response);
    }

    @Override
    public void onRequestPay(CReportResponse response) {
        report("onRequestPay", response);
    }

    @Override
    public void onPayEntrancePage(CReportResponse response) {
        report("onPayEntrancePage", response);
    }

    @Override
    public void onPayStart(CReportResponse response) {
        report("onPayStart", response);
    }

    /**
     * Builds a new map for each event, so the IReporter may keep it. For example, onPayResult
     * whose only set string is errCode "0", with a null countryCode, reaches onReport as
     * "onPayResult" with just the keys errCode, paySource, uid and clientVer.
     */
    private void report(String eventName, CReportResponse response) {
        if (reporter == null) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        put(fields, "eventId", response.mEventId);
        put(fields, "eventAlias", response.mEventaliae);
        put(fields, "errCode", response.mErrCode);
        put(fields, "errMsg", response.mErrMsg);
        put(fields, "delay", response.mDelay);
        put(fields, "serviceName", response.mServiceName);
        put(fields, "functionName", response.mFunctionName);
        put(fields, "pageId", response.mPageId);
        put(fields, "configTraceId", response.mConfigTraceId);
        put(fields, "payTraceId", response.mPayTraceId);
        put(fields, "orderId", response.mOrderId);
        put(fields, "gpOrderId", response.mGPOrderId);
        put(fields, "purchaseTime", response.mPurchaseTime);
        // String.valueOf never returns null here, so paySource and uid are present in every
        // report.
        put(fields, "paySource", String.valueOf(response.mPaysource));
        put(fields, "uid", String.valueOf(response.mUid));
        put(fields, "clientVer", clientVer);
        put(fields, "countryCode", countryCode);
        reporter.onReport(eventName, fields);
    }

    /**
     * Skips null values so an absent field becomes a missing key rather than a null entry; an
     * empty string is still put.
     */
    private static void put(Map<String, String> fields, String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}
