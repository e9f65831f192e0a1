/*
 * Runs the pay service's hang-job paths end to end through PayKit. Each test first leaves an
 * unreported Google Play purchase, then reports it one way and checks the callback, the pending
 * list and the balance. Every report path ends with account 1001 at 400, which is the 300 PayKit's
 * CONFIG gives it in currency 1 plus the 100 of coins_100.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.request.DoHangPayJobReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HangJobsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own PayKit with
     * reset stores and a fresh RevenueServerStandIn.
     */
    private final PayKit kit = new PayKit();

    @Test
    public void doHangJobNeedsThePurchaseThenReportsAndConsumesIt() {
        kit.pendingPurchase(1001, "coins_100");
        Calls<String> without = new Calls<>();
        // These params carry no purchase info, so the job fails with -1 at once, before any idle.
        kit.service.doHangJob(kit.activity, PayKit.params(new ReportPurchaseReqParams(), 1001), PayType.GOOGLE_PLAY, 0, without);
        assertEquals(asList("fail -1"), without.log);

        ReportPurchaseReqParams params = PayKit.params(new ReportPurchaseReqParams(), 1001);
        // The first pending purchase from hasHangPayJobs is the one the job reports.
        params.setPurchaseInfo(kit.pending(PayType.GOOGLE_PLAY).get(0));
        Calls<String> job = new Calls<>();
        assertTrue(kit.service.doHangJob(kit.activity, params, PayType.GOOGLE_PLAY, 0, job));
        // Runs the queued main-looper work so the report reply and its callback complete before
        // the asserts.
        PayKit.idle();
        assertEquals(asList("success"), job.log);
        // A successful job consumes the purchase, so the store no longer lists it as pending.
        assertTrue(kit.pending(PayType.GOOGLE_PLAY).isEmpty());
        assertEquals(400, kit.balance(1001));
    }

    @Test
    public void doHangJobByProductIdReportsTheStoresLatestPurchase() {
        kit.pendingPurchase(1001, "coins_100");
        DoHangPayJobReqParams params = PayKit.params(new DoHangPayJobReqParams(), 1001);
        params.setProductId("coins_100");
        params.setPackageName("com.example.app");
        Calls<String> job = new Calls<>();
        assertTrue(kit.service.doHangJobByProductId(kit.activity, params, PayType.GOOGLE_PLAY, 0, 0, 0, job));
        PayKit.idle();
        assertEquals(asList("success"), job.log);
        // PayKit's reporter logs events as name:eventId, so 102 is the event's mEventId as
        // reported.
        assertTrue(kit.events.contains("onDoHangJobByProductId:102"));
        assertEquals(400, kit.balance(1001));
    }

    @Test
    public void doReportPurchaseRebuildsTheReportFromTheLocalRecord() throws Exception {
        PayCallBackBean order = kit.pendingPurchase(1001, "coins_100");
        // The order's payload is JSON carrying chOrderId, which is what doReportPurchase is given
        // to find the recorded order.
        String chOrderId = new JSONObject(order.getPayload()).getString("chOrderId");
        Calls<String> job = new Calls<>();
        assertTrue(kit.service.doReportPurchase(kit.activity, 1001, chOrderId, PayType.GOOGLE_PLAY, job));
        PayKit.idle();
        assertEquals(asList("success"), job.log);
        assertEquals(400, kit.balance(1001));
    }

    @Test
    public void doHangJobByLocalCacheReportsTheRecordedProductsPurchase() {
        PayCallBackBean order = kit.pendingPurchase(1001, "coins_100");
        ReportPurchaseReqParams params = PayKit.params(new ReportPurchaseReqParams(), 1001);
        params.setProductid("coins_100");
        params.setOrderId(order.getOrderId());
        params.setPayType(PayType.GOOGLE_PLAY);
        params.setPurchaseInfo(kit.pending(PayType.GOOGLE_PLAY).get(0));
        Calls<String> job = new Calls<>();
        assertTrue(kit.service.doHangJobByLocalCache(kit.activity, params, job));
        PayKit.idle();
        assertEquals(asList("success"), job.log);
        assertEquals(400, kit.balance(1001));
    }

    @Test
    public void queryHangJobsByLocalCacheFillsRecordsWithTheStoresPurchase() {
        Calls<List<PurchaseStatusInfo>> empty = new Calls<>();
        kit.service.queryHangJobsByLocalCache(kit.context, PayType.GOOGLE_PLAY, empty);
        // Nothing is recorded yet, so the query fails with -1 rather than succeeding with an empty
        // list.
        assertEquals(asList("fail -1"), empty.log);

        // An app payload without chOrderId leaves a PAY_START record with an empty one, which a store
        // purchase without chOrderId in its data matches.
        kit.service.payWithProductId(kit.activity, PayKit.product("coins_100"), PayKit.orderParams(1001, "coins_100"),
                "app-payload", PayType.GOOGLE_PLAY, new Calls<>());
        // Switched to pay only after payWithProductId, so that order stays unpaid and requestPay
        // makes the purchase.
        PayKit.store(PayType.GOOGLE_PLAY).setPays(true);
        Calls<PurchaseInfo> purchase = new Calls<>();
        kit.service.requestPay(kit.activity, PayType.GOOGLE_PLAY, "coins_100", "app-payload", true, purchase);
        Calls<List<PurchaseStatusInfo>> cached = new Calls<>();
        kit.service.queryHangJobsByLocalCache(kit.context, PayType.GOOGLE_PLAY, cached);
        // The one cached record is filled from the store purchase's data and signature.
        assertEquals(1, cached.result.size());
        assertEquals(purchase.result.data, cached.result.get(0).purchaseData);
        assertEquals(purchase.result.signature, cached.result.get(0).purchaseSign);
    }
}
