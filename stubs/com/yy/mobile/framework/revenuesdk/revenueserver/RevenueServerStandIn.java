/*
 * STAND-IN for the revenue server and the app's transport to it, which cannot be had here (see README).
 * It is the IRevenueDataSender that the app hands to AppPayServiceImpl, and it answers each request,
 * computed from its own state, by posting the reply to the receiver on the main looper, as a network
 * reply arrives. State: orders, balances per uid and currency type, balance changes and recharges.
 * Config JSON: currencyType, confList [{productId, cid, srcAmount, amount (currency credited)}],
 * coupons [{couponId, discount}] (held by every user), exchangeRate (default 1), optional accounts
 * {uid: {currencyType: amount}} (starting balances), optional riskChallenge (each uid's first order
 * carries it as a risk challenge).
 */
package com.yy.mobile.framework.revenuesdk.revenueserver;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataReceiver;
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles each request by its cmd number, computing the answer from in-memory state: orders,
 * per-uid balances by currency type, balance changes and recharges. Reporting a purchase (1045)
 * finds the order by the chOrderId inside the purchase data, else by orderId, credits the
 * product's amount once, and adds a push with cmd 40423898 that is posted after the reply.
 * Failures overwrite result and message with one of the negative codes. retryCount, intervalMs and
 * timeOutMs are ignored: each call posts exactly one reply to the main looper, and a request that
 * is not JSON throws IllegalArgumentException instead of producing a reply. setReceiver must be
 * called before the first sendData.
 */
public class RevenueServerStandIn implements IRevenueDataSender {
    public static final int UNKNOWN_PRODUCT = -30;
    public static final int UNKNOWN_ORDER = -10;
    public static final int ALREADY_REPORTED = -20;
    public static final int BALANCE_TOO_SMALL = -31;
    public static final int UNKNOWN_COUPON = -32;
    public static final int UNKNOWN_COMMAND = -33;

    private final JSONObject config;
    private final int currencyType;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, Double> coupons = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<Long, Map<Integer, Long>> balances = new HashMap<>();
    private final Map<Long, List<JSONObject>> balanceChanges = new HashMap<>();
    private final Map<Long, List<JSONObject>> recharges = new HashMap<>();
    private final Set<Long> usersWithOrders = new HashSet<>();
    private IRevenueDataReceiver receiver;
    private int nextOrder = 1;

    public RevenueServerStandIn(String configJson) throws JSONException {
        config = new JSONObject(configJson);
        currencyType = config.optInt("currencyType");
        JSONArray confList = config.optJSONArray("confList");
        for (int i = 0; confList != null && i < confList.length(); i++) {
            JSONObject product = confList.getJSONObject(i);
            products.put(product.getString("productId"), product);
        }
        JSONArray couponList = config.optJSONArray("coupons");
        for (int i = 0; couponList != null && i < couponList.length(); i++) {
            JSONObject coupon = couponList.getJSONObject(i);
            coupons.put(coupon.getString("couponId"), coupon.getDouble("discount"));
        }
        JSONObject accounts = config.optJSONObject("accounts");
        for (Iterator<String> uids = accounts == null ? null : accounts.keys(); uids != null && uids.hasNext(); ) {
            String uid = uids.next();
            JSONObject account = accounts.getJSONObject(uid);
            for (Iterator<String> types = account.keys(); types.hasNext(); ) {
                String type = types.next();
                balance(Long.parseLong(uid)).put(Integer.parseInt(type), account.getLong(type));
            }
        }
    }

    /**
     * The app side that gets the replies and pushes: the AppPayServiceImpl.
     */
    public void setReceiver(IRevenueDataReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public synchronized void sendData(int appId, int cmd, String seq, String jsonMsg, int retryCount, int intervalMs, int timeOutMs) {
        JSONObject reply;
        JSONObject push = null;
        try {
            JSONObject request = new JSONObject(jsonMsg);
            reply = new JSONObject().put("cmd", cmd).put("seq", seq).put("result", 1).put("message", "ok");
            long uid = request.optLong("uid");
            switch (cmd) {
                case 1021:
                case 1060:
                    productList(reply);
                    break;
                case 1022:
                    order(request, uid, reply);
                    break;
                case 1045:
                    push = report(request, reply);
                    break;
                case 1005:
                    int type = request.optInt("currencyType");
                    reply.put("currencyType", type).put("amount", balance(uid).getOrDefault(type, 0L));
                    break;
                case 1025:
                    exchange(request, uid, reply);
                    break;
                case 1026:
                    reply.put("hasCharge", !list(recharges, uid).isEmpty());
                    break;
                case 1046:
                    reply.put("records", new JSONArray(list(balanceChanges, uid)));
                    break;
                case 1047:
                    JSONArray held = new JSONArray();
                    for (Map.Entry<String, Double> coupon : coupons.entrySet()) {
                        held.put(new JSONObject().put("couponId", coupon.getKey()).put("discount", coupon.getValue()));
                    }
                    reply.put("coupons", held);
                    break;
                case 1052:
                    couponDiscount(request, reply);
                    break;
                case 1054:
                    reply.put("records", new JSONArray(list(recharges, uid)));
                    break;
                default:
                    fail(reply, UNKNOWN_COMMAND, "unknown command " + cmd);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad request " + jsonMsg, e);
        }
        Handler main = new Handler(Looper.getMainLooper());
        String replyText = reply.toString();
        main.post(() -> receiver.onResponseData(appId, new PSCIMessageResponse(replyText)));
        if (push != null) {
            String pushText = push.toString();
            main.post(() -> receiver.onUnicastData(appId, new PSCIMessageUnicast(pushText)));
        }
    }

    private void productList(JSONObject reply) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject product : products.values()) {
            list.put(new JSONObject().put("productId", product.getString("productId"))
                    .put("cid", product.optInt("cid")).put("srcAmount", product.optDouble("srcAmount", 0)));
        }
        reply.put("currencyType", currencyType).put("confList", list);
    }

    private void order(JSONObject request, long uid, JSONObject reply) throws JSONException {
        String productId = request.optString("productId");
        if (!products.containsKey(productId)) {
            fail(reply, UNKNOWN_PRODUCT, "unknown product " + productId);
            return;
        }
        Order order = new Order(uid, productId, "order-" + nextOrder, "ch-" + nextOrder);
        nextOrder++;
        orders.put(order.orderId, order);
        reply.put("orderId", order.orderId)
                .put("payUrl", new JSONObject().put("developerPayload", order.orderId).put("chOrderId", order.chOrderId).toString());
        if (usersWithOrders.add(uid) && config.has("riskChallenge")) {
            String riskData = new JSONObject().put("challengeExtension", config.getString("riskChallenge")).toString();
            reply.put("expand", new JSONObject().put("riskData", riskData).toString());
        }
    }

    private JSONObject report(JSONObject request, JSONObject reply) throws JSONException {
        String data = request.optString("data");
        reply.put("purchaseData", data).put("purchaseSign", request.optString("sign"));
        Order order = null;
        try {
            order = findOrderByChOrderId(new JSONObject(data).optString("chOrderId"));
        } catch (JSONException e) {
            // purchase data that is not JSON carries no chOrderId
        }
        if (order == null) {
            order = orders.get(request.optString("orderId"));
        }
        if (order == null) {
            fail(reply, UNKNOWN_ORDER, "no such order");
            return null;
        }
        if (order.reported) {
            fail(reply, ALREADY_REPORTED, "order " + order.orderId + " already reported");
            return null;
        }
        order.reported = true;
        JSONObject product = products.get(order.productId);
        long amount = product.optLong("amount");
        long now = System.currentTimeMillis();
        change(order.uid, currencyType, amount, "recharge " + order.orderId);
        list(recharges, order.uid).add(new JSONObject().put("orderId", order.orderId).put("productId", order.productId)
                .put("currencyType", currencyType).put("amount", amount)
                .put("srcAmount", product.optDouble("srcAmount", 0)).put("time", now));
        return new JSONObject().put("cmd", 40423898).put("uid", order.uid).put("orderId", order.orderId)
                .put("currencyType", currencyType).put("amount", amount);
    }

    private Order findOrderByChOrderId(String chOrderId) {
        for (Order order : orders.values()) {
            if (order.chOrderId.equals(chOrderId)) {
                return order;
            }
        }
        return null;
    }

    private void exchange(JSONObject request, long uid, JSONObject reply) throws JSONException {
        int srcType = request.optInt("srcCurrencyType");
        int destType = request.optInt("destCurrencyType");
        long amount = request.optLong("amount");
        if (balance(uid).getOrDefault(srcType, 0L) < amount) {
            fail(reply, BALANCE_TOO_SMALL, "balance too small");
            return;
        }
        long destAmount = Math.round(amount * config.optDouble("exchangeRate", 1));
        change(uid, srcType, -amount, "exchange out");
        change(uid, destType, destAmount, "exchange in");
        reply.put("destCurrencyType", destType).put("destAmount", destAmount);
    }

    private void couponDiscount(JSONObject request, JSONObject reply) throws JSONException {
        String couponId = request.optString("couponId");
        JSONObject product = products.get(request.optString("productId"));
        if (!coupons.containsKey(couponId) || product == null) {
            fail(reply, UNKNOWN_COUPON, "unknown coupon or product");
            return;
        }
        double srcAmount = product.optDouble("srcAmount", 0);
        double discount = Math.min(coupons.get(couponId), srcAmount);
        reply.put("couponId", couponId).put("discount", discount).put("payAmount", srcAmount - discount);
    }

    private void change(long uid, int type, long amount, String description) throws JSONException {
        balance(uid).merge(type, amount, Long::sum);
        list(balanceChanges, uid).add(new JSONObject().put("currencyType", type).put("amount", amount)
                .put("description", description).put("time", System.currentTimeMillis()));
    }

    private Map<Integer, Long> balance(long uid) {
        return balances.computeIfAbsent(uid, key -> new HashMap<>());
    }

    private static List<JSONObject> list(Map<Long, List<JSONObject>> lists, long uid) {
        return lists.computeIfAbsent(uid, key -> new ArrayList<>());
    }

    private static void fail(JSONObject reply, int code, String message) throws JSONException {
        reply.put("result", code).put("message", message);
    }

    private static final class Order {
        final long uid;
        final String productId;
        final String orderId;
        final String chOrderId;
        boolean reported;

        Order(long uid, String productId, String orderId, String chOrderId) {
            this.uid = uid;
            this.productId = productId;
            this.orderId = orderId;
            this.chOrderId = chOrderId;
        }
    }
}
