/*
 * Checks the service calls that pass through to the Google Play store: paying and subscribing,
 * listing pending purchases and subscriptions, history by sku type, sku details, and consuming,
 * acknowledging and clearing. The store answers inside each call, so results are read straight
 * away with no idle. Pending lists hold only purchases not yet consumed or acknowledged.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreCallsTest {
    private final PayKit kit = new PayKit();
    private static final PayType GP = PayType.GOOGLE_PLAY;

    @Test
    public void purchasesAreListedAsPendingAndInHistoryBySkuType() {
        PayKit.store(GP).setPays(true);
        // Only coins_100 gets a sku detail, so of the two ids queried below only it comes back.
        PayKit.store(GP).addSkuDetail(new SkuDetailInfo("coins_100", "$0.99"));
        PurchaseInfo coins = requestPay("coins_100");
        Calls<PurchaseInfo> vip = new Calls<>();
        kit.service.requestSubscription(kit.activity, GP, "vip", "payload", true, vip);

        assertTrue(kit.service.isSupported(kit.context, GP));
        Calls<PurchaseInfo> hang = new Calls<>();
        kit.service.hasHangPayJob(kit.context, GP, hang);
        // assertSame shows the service returns the very PurchaseInfo the store made for the
        // purchase.
        assertSame(coins, hang.result);
        Calls<PurchaseInfo> hangSubscription = new Calls<>();
        kit.service.hasHangSubscribeJob(kit.context, GP, hangSubscription);
        assertSame(vip.result, hangSubscription.result);
        assertEquals(asList(coins), kit.pending(GP));
        Calls<List<PurchaseInfo>> subscriptions = new Calls<>();
        kit.service.hasHangSubscribeJobs(kit.context, GP, subscriptions);
        assertEquals(asList(vip.result), subscriptions.result);
        Calls<List<PurchaseInfo>> history = new Calls<>();
        // History filtered by subs holds the subscription only, not the one-time purchase.
        kit.service.queryHistoryPurchaseBySkuType(kit.context, GP, "subs", history);
        assertEquals(asList(vip.result), history.result);
        Calls<List<SkuDetailInfo>> skus = new Calls<>();
        kit.service.querySkuDetails(kit.context, GP, asList("coins_100", "vip"), "inapp", skus);
        // The expected string is SkuDetailInfo's toString of the one detail found.
        assertEquals("[SkuDetailInfo{productId=coins_100, price=$0.99}]", skus.result.toString());
    }

    @Test
    public void consumeAcknowledgeAndClearEmptyThePendingLists() throws Exception {
        PayKit.store(GP).setPays(true);
        PurchaseInfo first = requestPay("coins_100");
        PurchaseInfo second = requestPay("coins_500");
        Calls<PurchaseInfo> vip = new Calls<>();
        kit.service.requestSubscription(kit.activity, GP, "vip", "payload", true, vip);

        Calls<String> consumed = new Calls<>();
        kit.service.consumeProduct(GP, first, consumed);
        List<String> acknowledged = new ArrayList<>();
        // The subscription is acknowledged by the purchaseToken read from its purchase data JSON.
        kit.service.acknowledgePurchase(GP, new JSONObject(vip.result.data).getString("purchaseToken"),
                (success, message) -> acknowledged.add(success + ""));
        Calls<PurchaseInfo> cleared = new Calls<>();
        // Type 0 clears one-time purchases; the first is already consumed, so only the second is
        // passed to the callback.
        kit.service.clearHangJob(kit.context, GP, 0, cleared);

        assertEquals(asList("success"), consumed.log);
        assertEquals(asList("true"), acknowledged);
        assertSame(second, cleared.result);
        Calls<PurchaseInfo> none = new Calls<>();
        kit.service.hasHangPayJob(kit.context, GP, none);
        // With nothing pending, both single lookups fail with 301.
        assertEquals(asList("fail 301"), none.log);
        Calls<PurchaseInfo> noSubscription = new Calls<>();
        kit.service.hasHangSubscribeJob(kit.context, GP, noSubscription);
        assertEquals(asList("fail 301"), noSubscription.log);
        Calls<List<PurchaseInfo>> subscriptions = new Calls<>();
        kit.service.hasHangSubscribeJobs(kit.context, GP, subscriptions);
        assertTrue(subscriptions.result.isEmpty());
    }

    /**
     * The store answers inside the call, so the result is already set when requestPay returns.
     */
    private PurchaseInfo requestPay(String productId) {
        Calls<PurchaseInfo> purchase = new Calls<>();
        kit.service.requestPay(kit.activity, GP, productId, "payload", true, purchase);
        return purchase.result;
    }
}
