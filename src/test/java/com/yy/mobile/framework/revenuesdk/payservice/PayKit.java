/*
 * Builds one AppPayServiceImpl wired to RevenueServerStandIn in both directions. The service's
 * sender records each send and forwards it to the server, and setReceiver points the server's
 * replies back at the service. Helpers drive common flows: buy places an unpaid Google Play order,
 * pendingPurchase adds a late store purchase, and pending and balance read the outcome. Callers
 * run idle before reading results that come back through the main looper.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.platform.riskcontrol.sdk.core.RiskImpl;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.UnicastMessage;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.paymethod.StandInPayMethod;
import com.yy.mobile.framework.revenuesdk.revenueserver.RevenueServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service as an app builds it, with the revenue server stand-in as its transport (the commands,
 * seqs, JSON texts and retry counts it sends are recorded) and a reporter that records each event as "name:eventId". The stand-in stores,
 * which PayMethodFactory keeps across tests, start unpaid and empty, and risk checks unverified.
 */
final class PayKit {
    static final int APP_ID = 7;
    /**
     * Server configuration: two products in currency 1, coins_100 and coins_500 with amounts 100
     * and 500, one coupon, and account 1001 holding 300 in currency 1. The closing brace is added
     * in the constructor so extraConfig can join the top level.
     */
    static final String CONFIG = "{\"currencyType\":1,\"exchangeRate\":2,\"confList\":["
            + "{\"productId\":\"coins_100\",\"cid\":11,\"srcAmount\":0.99,\"amount\":100},"
            + "{\"productId\":\"coins_500\",\"cid\":12,\"srcAmount\":4.99,\"amount\":500}],"
            + "\"coupons\":[{\"couponId\":\"c1\",\"discount\":0.5}],\"accounts\":{\"1001\":{\"1\":300}}";

    final Context context = RuntimeEnvironment.getApplication();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();
    /**
     * Filled with putAll and never cleared, so a key from an earlier event survives until a later
     * event overwrites it.
     */
    final Map<String, String> lastFields = new HashMap<>();
    /**
     * The four send lists fill in step, so index i of each describes the same send.
     */
    final List<Integer> cmds = new ArrayList<>();
    final List<String> seqs = new ArrayList<>();
    final List<String> jsons = new ArrayList<>();
    final List<Integer> retries = new ArrayList<>();
    final RevenueServerStandIn server;
    final AppPayServiceImpl service;

    PayKit() {
        this("");
    }

    /**
     * extraConfig is added to the config's top level, e.g. ",\"riskChallenge\":\"x\"".
     */
    PayKit(String extraConfig) {
        try {
            server = new RevenueServerStandIn(CONFIG + extraConfig + "}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The lambda is the IRevenueDataSender. It records before forwarding, so the lists show a
        // send even if the server's handling throws.
        service = new AppPayServiceImpl(APP_ID, 2, "US", "1.0", "svc", "fn", true, false,
                (appId, cmd, seq, json, retry, interval, timeout) -> {
                    cmds.add(cmd);
                    seqs.add(seq);
                    jsons.add(json);
                    retries.add(retry);
                    server.sendData(appId, cmd, seq, json, retry, interval, timeout);
                },
                (name, fields) -> {
                    events.add(name + ":" + fields.get("eventId"));
                    lastFields.putAll(fields);
                });
        // Closes the loop so server replies and pushes reach the service's callbacks.
        server.setReceiver(service);
        for (PayType payType : PayType.values()) {
            // Without this, a store left paying or holding purchases by an earlier test would
            // change this test's results.
            store(payType).reset();
        }
        RiskImpl.getRiskImpl().setVerifyCode(-1);
    }

    static StandInPayMethod store(PayType payType) {
        // The cast holds only while the factory hands out StandInPayMethod objects, as it does in
        // these tests.
        return (StandInPayMethod) PayMethodFactory.valueOf(payType);
    }

    static void idle() {
        // Runs the tasks due on the Robolectric main looper, so callbacks posted there have fired
        // when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Currency type 1 matches CONFIG's currency and the account's entry, so balances and products
     * line up.
     */
    static <P extends RequestParams> P params(P params, long uid) {
        params.setUid(uid);
        params.setCurrencyType(1);
        return params;
    }

    /**
     * The service reads the product id from the params too (pending-purchase check, payload lookup).
     */
    static ChargeCurrencyReqParams orderParams(long uid, String productId) {
        ChargeCurrencyReqParams params = params(new ChargeCurrencyReqParams(), uid);
        params.setAppId(APP_ID);
        params.setProductId(productId);
        return params;
    }

    static ProductInfo product(String productId) {
        ProductInfo product = new ProductInfo();
        product.productId = productId;
        product.cid = 11;
        product.srcAmount = 0.99;
        return product;
    }

    /**
     * payWithProductInfo with Google Play, run until nothing is left to answer.
     */
    Calls<String> buy(long uid, String productId) {
        Calls<String> pay = new Calls<>();
        // Stores start unpaid, so this order's store step does not pay; pay.bean holds the last
        // status's bean.
        service.payWithProductInfo(activity, orderParams(uid, productId), product(productId), PayType.GOOGLE_PLAY, "page", pay);
        idle();
        return pay;
    }

    /**
     * An unpaid Google Play order whose store purchase is then made late, left pending and unreported.
     * Returns the order's last bean (orderId, payload). The store is left set to pay.
     */
    PayCallBackBean pendingPurchase(long uid, String productId) {
        PayCallBackBean order = buy(uid, productId).bean;
        // Left set to pay, so later requestPay calls by the caller also pay.
        store(PayType.GOOGLE_PLAY).setPays(true);
        // Passes the order's payload with the purchase. The callback is discarded and the purchase
        // is left unreported.
        service.requestPay(activity, PayType.GOOGLE_PLAY, productId, order.getPayload(), true, new Calls<>());
        return order;
    }

    List<PurchaseInfo> pending(PayType payType) {
        Calls<List<PurchaseInfo>> pending = new Calls<>();
        service.hasHangPayJobs(context, payType, pending);
        return pending.result;
    }

    long balance(long uid) {
        Calls<MyBalanceResult> balance = new Calls<>();
        service.queryMyBalance(params(new QueryCurrencyReqParams(), uid), balance);
        // The balance reply comes back through the main looper, so idle must run first. If the
        // query fails, result stays null and getAmount throws NullPointerException.
        idle();
        return balance.result.getAmount();
    }

    /**
     * Records each push as "kind:orderId:amount:onMainThread".
     */
    static class Heard implements IAppPayServiceListener {
        final List<String> log = new ArrayList<>();

        @Override
        public void onCurrencyChargeMessage(CurrencyChargeMessage message) {
            hear("charge", message);
        }

        @Override
        public void onConsumeConfirmMessage(ConsumeConfirmMessage message) {
            hear("consume", message);
        }

        @Override
        public void onAccountDelayMessage(AccountDelayMessage message) {
            hear("delay", message);
        }

        private void hear(String kind, UnicastMessage message) {
            // The last part is true only when the push reached the listener on the main thread.
            log.add(kind + ":" + message.orderId + ":" + message.amount + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    /**
     * Records statuses by name, then "success" or "fail <code>".
     */
    static class Calls<T> implements IPayCallback<T> {
        final List<String> log = new ArrayList<>();
        /**
         * Set only by onSuccess, so it keeps the last success's value after a later failure.
         */
        T result;
        int code;
        /**
         * Set only by onPayStatus; each status overwrites it, so it holds the latest status's
         * bean.
         */
        PayCallBackBean bean;

        @Override
        public void onSuccess(T result, PayCallBackBean bean) {
            this.result = result;
            log.add("success");
        }

        @Override
        public void onFail(int code, String failReason, PayCallBackBean bean) {
            this.code = code;
            log.add("fail " + code);
        }

        @Override
        public void onPayStart() {
        }

        @Override
        public void onPayStatus(PurchaseStatus status, PayCallBackBean bean) {
            this.bean = bean;
            log.add(status.name());
        }
    }
}
