/*
 * Declares one reporting hook per step of the pay flow, from the entrance page and pay start
 * through product query, order, payment and purchase report to pending-job handling; each takes
 * the CReportResponse for that step.
 */
package com.yy.mobile.framework.revenuesdk.payapi.reporter;

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.HiidoReport.CReportResponse;

/**
 * The statistics events of the pay service.
 */
public interface IPayReporter {
    void onQueryProductList(CReportResponse response);

    void onOrderResult(CReportResponse response);

    void onPurchaseSummaryResult(CReportResponse response);

    void onPayResult(CReportResponse response);

    void onPurchaseReportResult(CReportResponse response);

    void onDoHangJob(CReportResponse response);

    void onDoHangJobByProductId(CReportResponse response);

    void onRequestPay(CReportResponse response);

    void onPayEntrancePage(CReportResponse response);

    void onPayStart(CReportResponse response);
}
