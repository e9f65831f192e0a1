package com.yy.mobile.framework.revenuesdk.payservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.revenueserver.RevenueServerStandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service as an app builds it, with the revenue server stand-in as its transport (the seqs it
 * sends are recorded) and a reporter that records each event as "name:eventId".
 */
final class PayKit {
    static final int APP_ID = 7;
    static final String CONFIG = "{\"currencyType\":1,\"exchangeRate\":2,\"confList\":["
            + "{\"productId\":\"coins_100\",\"cid\":11,\"srcAmount\":0.99,\"amount\":100},"
            + "{\"productId\":\"coins_500\",\"cid\":12,\"srcAmount\":4.99,\"amount\":500}],"
            + "\"coupons\":[{\"couponId\":\"c1\",\"discount\":0.5}],\"accounts\":{\"1001\":{\"1\":300}}";

    final Context context = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    final Map<String, String> lastFields = new HashMap<>();
    final List<String> seqs = new ArrayList<>();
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
        service = new AppPayServiceImpl(APP_ID, 2, "US", "1.0", "svc", "fn", true, false,
                (appId, cmd, seq, json, retry, interval, timeout) -> {
                    seqs.add(seq);
                    server.sendData(appId, cmd, seq, json, retry, interval, timeout);
                },
                (name, fields) -> {
                    events.add(name + ":" + fields.get("eventId"));
                    lastFields.putAll(fields);
                });
        server.setReceiver(service);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <P extends RequestParams> P params(P params, long uid) {
        params.setUid(uid);
        params.setCurrencyType(1);
        return params;
    }

    /**
     * Records statuses by name, then "success" or "fail <code>".
     */
    static class Calls<T> implements IPayCallback<T> {
        final List<String> log = new ArrayList<>();
        T result;
        int code;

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
            log.add(status.name());
        }
    }
}
