/*
 * Runs the pay service's server queries against the answers PayKit's server gives: product lists,
 * balances, currency exchange with account history, recharge history and coupons. Each test sends
 * all its requests, idles once so the replies are delivered, then reads each Calls result or log.
 * Requests are built with PayKit.params and a uid, 1001 in most. A fresh PayKit per test means
 * every query starts from the same accounts.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.RevenueRecord;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.CouponDiscountResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.HasChargeInActivityResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RechargeHistoryResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.RevenueRecordResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.UserCouponStoreResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeCouponDiscountReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetHasChargeInActivityReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetUserCouponStoreParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyChannelsReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryRechargeHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryUserAccountHistoryReqParams;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;
import com.yy.mobile.framework.revenuesdk.revenueserver.RevenueServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerQueriesTest {
    private final PayKit kit = new PayKit();

    @Test
    public void productListsComeBackAndAreReported() {
        Calls<ProductListResult> list = new Calls<>();
        Calls<ProductListResult> channels = new Calls<>();
        kit.service.queryProductList(PayKit.params(new QueryCurrencyReqParams(), 1001), "page-1", list);
        kit.service.queryProductListChannels(PayKit.params(new QueryCurrencyChannelsReqParams(), 1001), channels);
        PayKit.idle();
        // Both queries return the same two products in the same order; ids joins them with commas.
        assertEquals("coins_100,coins_500", ids(list.result));
        assertEquals("coins_100,coins_500", ids(channels.result));
        // Each product list query reports one onQueryProductList event.
        assertEquals(Arrays.asList("onQueryProductList:-5", "onQueryProductList:-5"), kit.events);
    }

    @Test
    public void balanceStartsFromTheAccountsAndIsZeroWithoutOne() {
        Calls<MyBalanceResult> known = new Calls<>();
        Calls<MyBalanceResult> unknown = new Calls<>();
        kit.service.queryMyBalance(PayKit.params(new QueryCurrencyReqParams(), 1001), known);
        kit.service.queryMyBalance(PayKit.params(new QueryCurrencyReqParams(), 2002), unknown);
        PayKit.idle();
        // 1001 starts at 300; 2002 has no account and gets 0 rather than a failure.
        assertEquals(300, known.result.getAmount());
        assertEquals(0, unknown.result.getAmount());
    }

    @Test
    public void exchangeMovesTheBalanceAtTheRateUnlessItIsTooSmall() {
        Calls<ExchangeResult> exchange = new Calls<>();
        // The history query is sent after the 100 exchange and before the 201 one, so its records
        // show the first exchange.
        kit.service.exchangeCurrency(exchange(100), exchange);
        Calls<RevenueRecordResult> records = new Calls<>();
        kit.service.queryRevenueRecordByUid(PayKit.params(new QueryUserAccountHistoryReqParams(), 1001), records);
        Calls<ExchangeResult> tooMuch = new Calls<>();
        kit.service.exchangeCurrency(exchange(201), tooMuch);
        PayKit.idle();

        // Exchanging 100 of type 1 gives 200 of type 2, a rate of two.
        assertEquals(200, exchange.result.getDestAmount());
        List<String> changes = new ArrayList<>();
        for (RevenueRecord record : records.result.getRecords()) {
            changes.add(record.currencyType + ":" + record.amount);
        }
        // The history holds the source debit of 100 and then the destination credit of 200.
        assertEquals(Arrays.asList("1:-100", "2:200"), changes);
        // Only the later 201 exchange fails, with BALANCE_TOO_SMALL.
        assertEquals(Arrays.asList("fail " + RevenueServerStandIn.BALANCE_TOO_SMALL), tooMuch.log);
    }

    @Test
    public void aUserWithoutRechargesHasNoChargeAndNoHistory() {
        Calls<HasChargeInActivityResult> hasCharge = new Calls<>();
        Calls<RechargeHistoryResult> history = new Calls<>();
        kit.service.GetHasChargeInActivity(PayKit.params(new GetHasChargeInActivityReqParams(), 1001), hasCharge);
        kit.service.queryRechargeHistory(PayKit.params(new QueryRechargeHistoryReqParams(), 1001), history);
        PayKit.idle();
        // In a fresh kit 1001 has no recharge; after a paid buy both answers change (see
        // PurchaseFlowTest).
        assertFalse(hasCharge.result.isHasCharge());
        assertTrue(history.result.getRecords().isEmpty());
    }

    @Test
    public void couponsAndTheirDiscounts() {
        Calls<UserCouponStoreResult> store = new Calls<>();
        Calls<CouponDiscountResult> known = new Calls<>();
        Calls<CouponDiscountResult> unknown = new Calls<>();
        kit.service.GetUserCouponStore(PayKit.params(new GetUserCouponStoreParams(), 1001), store);
        kit.service.GetChargeCouponDiscount(discount("c1"), known);
        kit.service.GetChargeCouponDiscount(discount("nope"), unknown);
        PayKit.idle();
        assertEquals("c1", store.result.getCoupons().get(0).couponId);
        // Doubles are compared within 1e-9.
        assertEquals(0.5, known.result.getDiscount(), 1e-9);
        assertEquals(0.49, known.result.getPayAmount(), 1e-9);
        // The coupon id nope is unknown, so its request fails with UNKNOWN_COUPON.
        assertEquals(Arrays.asList("fail " + RevenueServerStandIn.UNKNOWN_COUPON), unknown.log);
    }

    /**
     * Builds an exchange for 1001 from currency type 1 to type 2.
     */
    private static ExchangeCurrencyReqParams exchange(long amount) {
        ExchangeCurrencyReqParams params = PayKit.params(new ExchangeCurrencyReqParams(), 1001);
        params.setSrcCurrencyType(1);
        params.setDestCurrencyType(2);
        params.setAmount(amount);
        return params;
    }

    /**
     * Asks the discount of a coupon on coins_100 for 1001.
     */
    private static GetChargeCouponDiscountReqParams discount(String couponId) {
        GetChargeCouponDiscountReqParams params = PayKit.params(new GetChargeCouponDiscountReqParams(), 1001);
        params.setCouponId(couponId);
        params.setProductId("coins_100");
        return params;
    }

    /**
     * Joins the product ids with commas, keeping the order of the reply.
     */
    private static String ids(ProductListResult result) {
        List<String> ids = new ArrayList<>();
        for (ProductInfo product : result.getProductInfoList()) {
            ids.add(product.productId);
        }
        return String.join(",", ids);
    }
}
