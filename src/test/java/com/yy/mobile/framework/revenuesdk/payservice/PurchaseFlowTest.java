/*
 * Drives whole purchases through the pay service in PayKit and checks several things: the steps
 * each caller's Calls records, the server commands sent, the events reported, balances and stored
 * purchase records. Google Play purchases go through order, pay, report, credit and consume. Paytm
 * orders end at the order result, and WeChat pay ends at onWxPayResult. A risk challenge resends
 * the order only when RiskImpl answers 0. Stores refuse payment until setPays(true), so each
 * paying test sets that first. Asynchronous replies are read only after PayKit.idle(), which the
 * private helpers call before returning.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.platform.riskcontrol.sdk.core.RiskImpl;
import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.PaidProduct;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.PurchaseStatusImpl;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetHasChargeInActivityReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryRechargeHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.paymethod.StandInPayMethod;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;
import com.yy.mobile.framework.revenuesdk.revenueserver.RevenueServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private final PayKit kit = new PayKit();
    /**
     * StandInPayMethod answers every purchase with onFail(UNPAID) until setPays(true), so the
     * unpaid test needs no setup of this store.
     */
    private final StandInPayMethod googlePlay = PayKit.store(PayType.GOOGLE_PLAY);

    @Test
    public void anUnpaidGooglePlayPurchaseFails() {
        // With the store unpaid the order still succeeds, then PAY_START is followed by PAY_FAIL
        // and the caller's fail code is UNPAID; no REPORT step appears because nothing was bought.
        assertEquals(asList("ORDER_START", "ORDER_SUCCESS", "PAY_START", "PAY_FAIL", "fail " + StandInPayMethod.UNPAID),
                kit.buy(1001, "coins_100").log);
    }

    @Test
    public void aPaidGooglePlayPurchaseIsReportedCreditedAndConsumed() throws Exception {
        googlePlay.setPays(true);
        PayKit.Heard listener = new PayKit.Heard();
        kit.service.addPayListener(listener);
        // REPORT_START comes before PAY_SUCCESS and REPORT_SUCCESS before the final success, so
        // the purchase is reported to the server before the caller hears of it.
        assertEquals(asList("ORDER_START", "ORDER_SUCCESS", "PAY_START", "REPORT_START", "PAY_SUCCESS", "REPORT_SUCCESS", "success"),
                kit.buy(1001, "coins_100").log);

        // The store lists as pending only purchases not marked done, so an empty list means the
        // reported purchase was consumed.
        assertTrue(kit.pending(PayType.GOOGLE_PLAY).isEmpty());
        // A fresh PayKit gives 1001 a balance of 300 (see ServerQueriesTest); the charge below
        // carries 100, so 300 + 100 = 400.
        assertEquals(400, kit.balance(1001));
        assertEquals(asList("charge:order-1:100:true"), listener.log);
        Calls<RechargeHistoryResult> history = new Calls<>();
        kit.service.queryRechargeHistory(PayKit.params(new QueryRechargeHistoryReqParams(), 1001), history);
        Calls<HasChargeInActivityResult> hasCharge = new Calls<>();
        kit.service.GetHasChargeInActivity(PayKit.params(new GetHasChargeInActivityReqParams(), 1001), hasCharge);
        // Both queries are sent first, then answered together once the looper is idle.
        PayKit.idle();
        assertEquals("coins_100", history.result.getRecords().get(0).productId);
        assertTrue(hasCharge.result.isHasCharge());

        List<String> paid = new ArrayList<>();
        // getPaidProducts answers through a callback, so the latch waits at most five seconds;
        // await returns false on timeout and the assertion fails instead of hanging.
        CountDownLatch read = new CountDownLatch(1);
        kit.service.getPaidProducts(kit.context, 1001, products -> {
            for (PaidProduct product : products) {
                paid.add(product.productId);
            }
            read.countDown();
        });
        assertTrue(read.await(5, TimeUnit.SECONDS));
        assertEquals(asList("coins_100"), paid);
        // No purchase status record is left once the flow has finished.
        assertTrue(records().isEmpty());
    }

    @Test
    public void aPendingPurchaseOfTheProductIsReportedBeforeTheNewOrder() {
        // Leaves an unconsumed coins_100 purchase; the store is then set unpaid and the command
        // list cleared, so only the new buy's commands are checked.
        kit.pendingPurchase(1001, "coins_100");
        googlePlay.setPays(false);
        kit.cmds.clear();
        Calls<String> pay = kit.buy(1001, "coins_100");
        // Command 1045 is sent before the order command 1022, so the pending purchase is reported
        // ahead of the new order.
        assertEquals(asList(1045, 1022), kit.cmds);
        assertEquals(asList("ORDER_START", "ORDER_SUCCESS", "PAY_START", "PAY_FAIL", "fail " + StandInPayMethod.UNPAID), pay.log);
        // The new payment fails, yet the earlier purchase was consumed and credited, giving 400 as
        // in the paid test.
        assertTrue(kit.pending(PayType.GOOGLE_PLAY).isEmpty());
        assertEquals(400, kit.balance(1001));
    }

    @Test
    public void aPaytmOrderEndsWithTheOrderResultAndNoStorePurchase() {
        Calls<PayOrderResult> order = paytmOrder(kit, 1001);
        // A Paytm order logs no PAY step: the caller's success with the order result ends the
        // call, and no inapp purchase history is left behind.
        assertEquals(asList("ORDER_START", "success"), order.log);
        assertEquals("order-1", order.result.getOrderId());
        Calls<List<PurchaseInfo>> history = new Calls<>();
        kit.service.queryHistoryPurchaseBySkuType(kit.context, PayType.PAYTM_PAY, "inapp", history);
        assertTrue(history.result.isEmpty());

        Calls<PayOrderResult> failed = new Calls<>();
        kit.service.orderWithProductInfo(kit.activity, PayKit.orderParams(1001, "gems"), PayKit.product("gems"), PayType.PAYTM_PAY, "", failed);
        PayKit.idle();
        // For the unknown product gems, the UNKNOWN_PRODUCT fail reaches the caller before
        // ORDER_FAIL, the reverse of the transport-error order below.
        assertEquals(asList("ORDER_START", "fail " + RevenueServerStandIn.UNKNOWN_PRODUCT, "ORDER_FAIL"), failed.log);
    }

    @Test
    public void anOrderIsSentWithItsRetrySettingsAndTheRefreshedToken() throws Exception {
        ChargeCurrencyReqParams params = PayKit.orderParams(1001, "coins_100");
        params.setToken("old");
        params.setTokenCallback(() -> "fresh");
        kit.service.orderWithProductInfo(kit.activity, params, PayKit.product("coins_100"), PayType.PAYTM_PAY, 3, 1000, 5000, "", new Calls<>());
        // The retry count 3 is recorded as sent; the 1000 and 5000 settings are not checked here.
        assertEquals(asList(3), kit.retries);
        // The token callback's value replaces the old token in the JSON that is sent.
        assertEquals("fresh", new JSONObject(kit.jsons.get(0)).getString("token"));
    }

    @Test
    public void aWechatPurchaseWithoutAnOrderEndsWithTheWechatAnswer() {
        PayKit.store(PayType.WECHAT_PAY).setPays(true);
        Calls<String> pay = new Calls<>();
        kit.service.payWithProductId(kit.activity, PayKit.product("coins_100"), PayKit.orderParams(1001, "coins_100"), "app-payload",
                PayType.WECHAT_PAY, pay);
        // Paying status holds until onWxPayResult brings the WeChat answer.
        assertTrue(kit.service.isPayingStatus(PayType.WECHAT_PAY));
        assertEquals(asList("PAY_START"), pay.log);

        // After category 0 the caller gets success and then PAY_SUCCESS, paying status clears, no
        // server command is sent, and only the onRequestPay:0 event is reported.
        kit.service.onWxPayResult(0, "paid");
        assertFalse(kit.service.isPayingStatus(PayType.WECHAT_PAY));
        assertEquals(asList("PAY_START", "success", "PAY_SUCCESS"), pay.log);
        assertTrue(kit.cmds.isEmpty());
        assertTrue(kit.events.contains("onRequestPay:0"));
    }

    @Test
    public void aRiskChallengeSendsTheOrderAgainOnlyWhenVerified() {
        // The extra fragment is added to the order reply so that it carries a riskChallenge.
        PayKit risky = new PayKit(",\"riskChallenge\":\"slide\"");
        // RiskImpl keeps one shared instance, so a code set here stays for every later challenge
        // in the run until set again.
        RiskImpl.getRiskImpl().setVerifyCode(0);
        Calls<PayOrderResult> verified = paytmOrder(risky, 1001);
        RiskImpl.getRiskImpl().setVerifyCode(-2);
        Calls<PayOrderResult> refused = paytmOrder(risky, 1002);
        assertEquals(asList("ORDER_START", "success"), verified.log);
        // The verified challenge makes the order go out again, so the result carries the second
        // order id.
        assertEquals("order-2", verified.result.getOrderId());
        // With code -2 the order is not resent and the caller fails with -712.
        assertEquals(asList("ORDER_START", "fail -712"), refused.log);
    }

    @Test
    public void reportRepliesMinus20ConsumeAndFailAndMinus10DropsTheRecord() {
        googlePlay.setPays(true);
        // The Paytm order's payUrl serves as the Google Play payload for both pays.
        String payload = paytmOrder(kit, 1001).result.getPayUrl();
        assertEquals("success", last(payWithProductId(payload).log));
        // Paying again with the same payload gets a -20 reply: the caller fails, yet the purchase
        // is consumed and nothing stays pending.
        Calls<String> again = payWithProductId(payload);
        assertTrue(again.log.contains("fail -20"));
        assertTrue(kit.pending(PayType.GOOGLE_PLAY).isEmpty());

        Calls<String> unknown = new Calls<>();
        kit.service.payWithProductId(kit.activity, PayKit.product("coins_100"), PayKit.orderParams(1001, "coins_100"),
                "{\"developerPayload\":\"x\",\"chOrderId\":\"none\"}", PayType.GOOGLE_PLAY, unknown);
        // The status record is stored before the report reply arrives; after the -10 reply it is
        // gone.
        assertEquals(1, records().size());
        PayKit.idle();
        assertTrue(unknown.log.contains("fail -10"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void aTransportErrorOnTheOrderFailsTheCallerAndIsReportedShifted() {
        Calls<PayOrderResult> order = new Calls<>();
        // No idle, so the order is still pending when the error carrying its seq arrives.
        kit.service.orderWithProductInfo(kit.activity, PayKit.orderParams(1001, "coins_100"), PayKit.product("coins_100"), PayType.GOOGLE_PLAY, "", order);
        kit.service.onRequestError(PayKit.APP_ID, kit.seqs.get(0), 1022, -3, "net down");
        PayKit.idle();
        assertEquals(asList("ORDER_START", "ORDER_FAIL", "fail -3"), order.log);
        assertEquals("onOrderResult:2", last(kit.events));
        // The reported errCode is 19997, not the -3 the caller receives.
        assertEquals("19997", kit.lastFields.get("errCode"));
    }

    /**
     * Pays coins_100 on Google Play with the given payload and idles so that the report reply has
     * arrived.
     */
    private Calls<String> payWithProductId(String payload) {
        Calls<String> pay = new Calls<>();
        kit.service.payWithProductId(kit.activity, PayKit.product("coins_100"), PayKit.orderParams(1001, "coins_100"), payload, PayType.GOOGLE_PLAY, pay);
        PayKit.idle();
        return pay;
    }

    /**
     * Takes the kit as a parameter so the risk test can use its own PayKit.
     */
    private static Calls<PayOrderResult> paytmOrder(PayKit kit, long uid) {
        Calls<PayOrderResult> order = new Calls<>();
        kit.service.orderWithProductInfo(kit.activity, PayKit.orderParams(uid, "coins_100"), PayKit.product("coins_100"), PayType.PAYTM_PAY, "", order);
        PayKit.idle();
        return order;
    }

    /**
     * The result is read right after the call, with no idle.
     */
    private List<PurchaseStatusInfo> records() {
        Calls<List<PurchaseStatusInfo>> records = new Calls<>();
        PurchaseStatusImpl.readAllPurchaseStatus(kit.context, records);
        return records.result;
    }

    /**
     * Throws if the list is empty.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
