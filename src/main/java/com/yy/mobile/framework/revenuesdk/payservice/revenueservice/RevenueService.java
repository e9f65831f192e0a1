/*
 * Encodes revenue-server requests as JSON text, sends them through the app's IRevenueDataSender,
 * and turns the JSON that comes back into RevenueResponse objects for one IRevenueServiceListener.
 * obtainRequest must come first because it fixes the seq, command and text. sendRequest then parks
 * the request in pendingRequests under that seq. A reply or a transport error for that seq removes
 * it, so the map answers each request at most once. Pushes skip the map and carry no request.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice;

import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CouponInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.RechargeRecord;
import com.yy.mobile.framework.revenuesdk.payapi.bean.RevenueRecord;
import com.yy.mobile.framework.revenuesdk.payapi.bean.UnicastMessage;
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
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeCouponDiscountReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.ReportPurchaseReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeCurrencyConfigResponse;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.RevenueRequest;
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.RevenueResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests are JSON text with the command, a unique seq and the params' fields; each is kept under
 * its seq until its reply or transport error comes back. Replies are {"cmd","seq","result","message",
 * ...data}, result 1 being success; their data is parsed into the command's result whatever the
 * result code. Pushes are {"cmd",...} and carry a message bean.
 */
public class RevenueService implements IRevenueService {
    private static final String TAG = "RevenueService";

    private final int appId;
    private final IRevenueDataSender sender;
    private final IRevenueServiceListener listener;
    /**
     * Keyed by seq. sendRequest writes it and the reply and error callbacks clear it; a concurrent
     * map lets sends and callbacks on different threads share it.
     */
    private final Map<String, IRequest> pendingRequests = new ConcurrentHashMap<>();

    public RevenueService(int appId, IRevenueDataSender sender, IRevenueServiceListener listener, boolean isReuseConnection) {
        this.appId = appId;
        this.sender = sender;
        this.listener = listener;
        RLog.info(TAG, "RevenueService appId = %d, isReuseConnection = %b", appId, isReuseConnection);
    }

    @Override
    public IRequest obtainRequest(int cmd, RequestParams params) {
        // Writes the command into the caller's params object itself, so reusing one params object
        // for another command overwrites it.
        params.setCmd(cmd);
        // A random UUID per call, so two requests built from equal params still get different seqs
        // and are matched to their own replies.
        String seq = UUID.randomUUID().toString();
        try {
            // Fields common to every command. putOpt leaves out a key whose value is null, so a
            // null token, clientVersion or traceid is simply absent from the text.
            JSONObject json = new JSONObject()
                    .put("cmd", cmd)
                    .put("seq", seq)
                    .put("appId", appId)
                    .put("uid", params.getUid())
                    .put("sid", params.getSid())
                    .putOpt("token", params.getToken())
                    .put("usedChannel", params.getUsedChannel())
                    .put("currencyType", params.getCurrencyType())
                    .putOpt("clientVersion", params.getClientVersion())
                    .putOpt("traceid", params.getTraceid());
            putCommandFields(cmd, params, json);
            return new RevenueRequest(seq, cmd, json.toString(), params);
        } catch (JSONException e) {
            // org.json rejects a NaN or infinite double, for example a srcAmount of NaN under
            // command 1022. That JSONException surfaces as an unchecked IllegalArgumentException
            // naming the command.
            throw new IllegalArgumentException("cannot build request " + cmd + " from " + params, e);
        }
    }

    private void putCommandFields(int cmd, RequestParams params, JSONObject json) throws JSONException {
        // Adds the command's own fields. The params must be of the subclass its case casts to, or
        // a ClassCastException escapes obtainRequest. Commands without a case, such as 1005, send
        // only the common fields.
        switch (cmd) {
            case 1022: {
                ChargeCurrencyReqParams order = (ChargeCurrencyReqParams) params;
                json.putOpt("productId", order.getProductId())
                        .put("cid", order.getCid())
                        .put("srcAmount", order.getSrcAmount())
                        .putOpt("payChannel", order.getPayChannel())
                        .putOpt("payMethod", order.getPayMethod())
                        .put("from", order.getFrom())
                        .put("subscriptionType", order.getSubscriptionType())
                        .putOpt("oldProductId", order.getOldProductId())
                        .put("prorationMode", order.getProrationMode())
                        .putOpt("returnUrl", order.getReturnUrl())
                        .putOpt("expand", order.getExpand());
                break;
            }
            case 1045: {
                ReportPurchaseReqParams report = (ReportPurchaseReqParams) params;
                json.putOpt("orderId", report.getOrderId())
                        .putOpt("productId", report.getProductid())
                        .putOpt("data", report.getData())
                        .putOpt("sign", report.getSign())
                        .put("retryType", report.getRetryType())
                        .put("subscriptionType", report.getSubscriptionType())
                        .putOpt("expand", report.getExpand());
                break;
            }
            case 1025: {
                ExchangeCurrencyReqParams exchange = (ExchangeCurrencyReqParams) params;
                json.put("srcCurrencyType", exchange.getSrcCurrencyType())
                        .put("destCurrencyType", exchange.getDestCurrencyType())
                        .put("amount", exchange.getAmount());
                break;
            }
            case 1052: {
                GetChargeCouponDiscountReqParams coupon = (GetChargeCouponDiscountReqParams) params;
                json.putOpt("couponId", coupon.getCouponId())
                        .putOpt("productId", coupon.getProductId());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void sendRequest(IRequest request) {
        // Only requests from obtainRequest work here; any other IRequest fails this cast with
        // ClassCastException.
        RevenueRequest revenueRequest = (RevenueRequest) request;
        RequestParams params = revenueRequest.getParams();
        // Registered before sending, so a reply delivered during sendData itself still finds its
        // request. Sending the same request again replaces the entry under the same seq.
        pendingRequests.put(request.getReqSeq(), request);
        // Retry count, interval and timeout come from the params the request was built from. The
        // seq lets the transport's reply or error name this request.
        sender.sendData(appId, request.getReqCommand(), request.getReqSeq(), revenueRequest.getJsonMsg(),
                params.getRetryCount(), params.getIntervalMs(), params.getTimeOutMs());
    }

    @Override
    public void onResponseData(int appId, PSCIMessageResponse response) {
        try {
            JSONObject json = new JSONObject(response.jsonMsg);
            // The appId argument is not consulted; the reply is matched by seq alone. Because the
            // entry is removed rather than read, a second reply with the same seq gets a null
            // request. A reply without seq looks up the empty string, which no UUID equals, so it
            // has no request either.
            IRequest request = pendingRequests.remove(json.optString("seq"));
            // The reply's own cmd wins. Without one, the pending request's command is used; with
            // neither, cmd is 0, which parseData maps to null data.
            int cmd = json.optInt("cmd", request != null ? request.getReqCommand() : 0);
            respond(cmd, request, json);
        } catch (JSONException e) {
            // Text that is not JSON is dropped before the seq is read, so its request stays
            // pending. A reply that parses but whose data does not has already removed its
            // request. In both cases the listener hears nothing.
            RLog.error(TAG, "onResponseData drops a reply that does not parse: " + response.jsonMsg);
        }
    }

    @Override
    public void onUnicastData(int appId, PSCIMessageUnicast unicast) {
        try {
            JSONObject json = new JSONObject(unicast.jsonMsg);
            // Pushes carry no seq and are never matched to a request; a missing cmd reads as 0 and
            // gives null data.
            int cmd = json.optInt("cmd");
            // The code is fixed at 1, so every push that parses reports isSuccess true.
            listener.onRevenueResponse(cmd, new RevenueResponse(null, parseData(cmd, json), 1, json.optString("message")));
        } catch (JSONException e) {
            RLog.error(TAG, "onUnicastData drops a push that does not parse: " + unicast.jsonMsg);
        }
    }

    /**
     * The pending request fails with the transport's code and message.
     */
    @Override
    public void onRequestError(int appId, String seq, int cmd, int code, String message) {
        // ConcurrentHashMap rejects null keys, so a null seq must not reach remove.
        IRequest request = seq == null ? null : pendingRequests.remove(seq);
        // An error for a seq already answered, or never sent, is only logged; the map never
        // answers a request twice.
        if (request == null) {
            RLog.error(TAG, "onRequestError for no pending request: seq = %s, cmd = %d, code = %d", seq, cmd, code);
            return;
        }
        try {
            // The transport's code becomes the result and its message the message. parseData then
            // runs on JSON without data fields. Command 1005 thus gives the listener a
            // MyBalanceResult with 0 and 0, 1046 an empty record list, and a command without a
            // case null.
            respond(request.getReqCommand(), request, new JSONObject().put("result", code).putOpt("message", message));
        } catch (JSONException e) {
            RLog.error(TAG, "onRequestError: " + e.getMessage());
        }
    }

    /**
     * Shared by replies and transport errors. A missing result reads as 0, so such a reply is
     * never a success, yet its data is still parsed and passed on.
     */
    private void respond(int cmd, IRequest request, JSONObject json) throws JSONException {
        Object data = parseData(cmd, json);
        listener.onRevenueResponse(cmd, new RevenueResponse(request, data, json.optInt("result"), json.optString("message")));
    }

    /**
     * Maps a command to its result type, reading each field with a default: missing strings become
     * null, numbers 0, booleans false and arrays empty lists. Commands 1021 and 1060 share the
     * product-list format, and an unknown command gives null. An array item that is not an object
     * throws JSONException, which the callers log.
     */
    private Object parseData(int cmd, JSONObject json) throws JSONException {
        switch (cmd) {
            case 1021:
            case 1060: {
                // Throws when any confList item has no productId, so one such product loses the
                // whole reply.
                GetChargeCurrencyConfigResponse config = new GetChargeCurrencyConfigResponse(json);
                return new ProductListResult(config.currencyType, config.confList);
            }
            case 1022:
                // For example, {"result":1,"orderId":"o1"} gives orderId "o1", with payUrl, expand
                // and closeRiskEnhance read as null.
                return new PayOrderResult(json.optString("orderId", null), json.optString("payUrl", null),
                        json.optString("expand", null), json.optString("closeRiskEnhance", null));
            case 1045:
                return new ReportPurchaseResult(json.optString("purchaseData", null), json.optString("purchaseSign", null));
            case 1005:
                return new MyBalanceResult(json.optInt("currencyType"), json.optLong("amount"));
            case 1025:
                return new ExchangeResult(json.optInt("destCurrencyType"), json.optLong("destAmount"));
            case 1026:
                return new HasChargeInActivityResult(json.optBoolean("hasCharge"));
            case 1046:
                return new RevenueRecordResult(revenueRecords(json.optJSONArray("records")));
            case 1047:
                return new UserCouponStoreResult(coupons(json.optJSONArray("coupons")));
            case 1052:
                return new CouponDiscountResult(json.optString("couponId", null), json.optDouble("discount", 0),
                        json.optDouble("payAmount", 0));
            case 1054:
                return new RechargeHistoryResult(rechargeRecords(json.optJSONArray("records")));
            case 40423898:
                return fill(new CurrencyChargeMessage(), json);
            case 40423235:
                return fill(new ConsumeConfirmMessage(), json);
            case 40424536:
                return fill(new AccountDelayMessage(), json);
            default:
                return null;
        }
    }

    /**
     * Reads only the four fields every UnicastMessage shares; the subclass comes from the command.
     * A missing uid, currencyType or amount reads as 0 and a missing orderId as null.
     */
    private static <T extends UnicastMessage> T fill(T message, JSONObject json) {
        message.uid = json.optLong("uid");
        message.orderId = json.optString("orderId", null);
        message.currencyType = json.optInt("currencyType");
        message.amount = json.optLong("amount");
        return message;
    }

    /**
     * A null or absent array gives an empty list, never null. The array's order is kept, and each
     * item's missing fields read as 0 or null.
     */
    private static List<RevenueRecord> revenueRecords(JSONArray array) throws JSONException {
        List<RevenueRecord> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            RevenueRecord record = new RevenueRecord();
            record.currencyType = item.optInt("currencyType");
            record.amount = item.optLong("amount");
            record.description = item.optString("description", null);
            record.time = item.optLong("time");
            list.add(record);
        }
        return list;
    }

    private static List<CouponInfo> coupons(JSONArray array) throws JSONException {
        List<CouponInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            CouponInfo coupon = new CouponInfo();
            coupon.couponId = item.optString("couponId", null);
            coupon.discount = item.optDouble("discount", 0);
            list.add(coupon);
        }
        return list;
    }

    /**
     * srcAmount is read as a double while amount is read as a long, so a fractional amount such as
     * 4.99 becomes 4.
     */
    private static List<RechargeRecord> rechargeRecords(JSONArray array) throws JSONException {
        List<RechargeRecord> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            RechargeRecord record = new RechargeRecord();
            record.orderId = item.optString("orderId", null);
            record.productId = item.optString("productId", null);
            record.currencyType = item.optInt("currencyType");
            record.amount = item.optLong("amount");
            record.srcAmount = item.optDouble("srcAmount", 0);
            record.time = item.optLong("time");
            list.add(record);
        }
        return list;
    }
}
