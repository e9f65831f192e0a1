/*
 * Saves, deletes and reads purchase records in the SharedPreferences file revenue_purchase_status.
 * Each record is a JSON object under the key productId|uid|orderId. Reads parse it back into a
 * PurchaseStatusInfo and skip or reject text that fails to parse. Results go straight to the given
 * IResult on the calling thread, always with a null PayCallBackBean.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseStatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local purchase records: one JSON record per productId, uid and orderId in SharedPreferences. A
 * save replaces the record of the same three.
 */
public class PurchaseStatusImpl {
    private static final String TAG = "PurchaseStatusImpl";
    private static final String SP_NAME = "revenue_purchase_status";

    /**
     * putOpt leaves out null strings, so parse later restores them to its defaults; uid and status
     * are always written.
     */
    public static void savePurchaseStatus(Context context, PurchaseStatusInfo info) {
        try {
            JSONObject object = new JSONObject()
                    .put("uid", info.uid)
                    .put("status", info.status)
                    .putOpt("productId", info.productId)
                    .putOpt("chorderid", info.chorderid)
                    .putOpt("orderId", info.orderId)
                    .putOpt("purchaseData", info.purchaseData)
                    .putOpt("purchaseSign", info.purchaseSign);
            // apply() writes to disk in the background, but the in-memory value is visible to
            // reads right away.
            records(context).edit().putString(key(info.productId, String.valueOf(info.uid), info.orderId), object.toString()).apply();
        } catch (JSONException e) {
            RLog.error(TAG, "savePurchaseStatus fail: " + e.getMessage());
        }
    }

    /**
     * Must get the same three values the record was saved with; a missing key is a no-op.
     */
    public static void deletePurchaseStatus(Context context, String productId, long uid, String orderId) {
        records(context).edit().remove(key(productId, String.valueOf(uid), orderId)).apply();
    }

    public static void readAllPurchaseStatus(Context context, IResult<List<PurchaseStatusInfo>> result) {
        result.onSuccess(readAll(context), null);
    }

    public static void readPurchaseStatus(Context context, String productId, String uid, String orderId,
                                          IResult<PurchaseStatusInfo> result) {
        PurchaseStatusInfo info = parse(records(context).getString(key(productId, uid, orderId), null));
        if (info != null) {
            result.onSuccess(info, null);
        } else {
            result.onFail(-1, "no purchase record for " + productId + ", uid " + uid + ", order " + orderId, null);
        }
    }

    /**
     * Scans every record and returns the first with a matching uid and chorderid; getAll has no
     * fixed order, so if several match, which one wins is not defined.
     */
    public static void readPurchaseStatus(Context context, String chOrderId, String uid, IResult<PurchaseStatusInfo> result) {
        for (PurchaseStatusInfo info : readAll(context)) {
            // uid is compared as text, so record uid 1001 matches "1001" but not " 1001".
            // chorderid is never null here, because parse defaults it to "".
            if (String.valueOf(info.uid).equals(uid) && info.chorderid.equals(chOrderId)) {
                result.onSuccess(info, null);
                return;
            }
        }
        result.onFail(-1, "no purchase record for chOrderId " + chOrderId + ", uid " + uid, null);
    }

    private static List<PurchaseStatusInfo> readAll(Context context) {
        List<PurchaseStatusInfo> list = new ArrayList<>();
        for (Object value : records(context).getAll().values()) {
            // Each stored value is turned into text first; any value that doesn't parse is logged
            // and left out.
            PurchaseStatusInfo info = parse(String.valueOf(value));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    private static PurchaseStatusInfo parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            PurchaseStatusInfo info = new PurchaseStatusInfo();
            // getLong and getInt throw when uid or status is missing, so such a record counts as
            // unreadable.
            info.uid = object.getLong("uid");
            info.status = object.getInt("status");
            info.productId = object.optString("productId", null);
            info.chorderid = object.optString("chorderid", "");
            info.orderId = object.optString("orderId", null);
            info.purchaseData = object.optString("purchaseData", null);
            info.purchaseSign = object.optString("purchaseSign", null);
            return info;
        } catch (JSONException e) {
            RLog.error(TAG, "bad purchase record: " + json);
            return null;
        }
    }

    private static String key(String productId, String uid, String orderId) {
        // Null parts print as "null": coins_100, 1001 and a null orderId give
        // "coins_100|1001|null".
        return productId + "|" + uid + "|" + orderId;
    }

    private static SharedPreferences records(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
