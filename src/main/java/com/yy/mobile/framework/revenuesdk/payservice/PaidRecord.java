/*
 * Records, per uid, which product ids were paid for, in one SharedPreferences file keyed by the
 * uid as a decimal string, each value a JSON array. savePaidProduct appends and writes back,
 * readPaidProducts turns the array into PaidProduct objects, and both parse through read.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.PaidProduct;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The products each user has paid for on this device: SharedPreferences revenue_paid_record, key the
 * uid, value a JSON array of product ids.
 */
public class PaidRecord {
    private static final String TAG = "PaidRecord";
    private static final String SP_NAME = "revenue_paid_record";

    /**
     * synchronized on the class, so two saves in this process cannot read the same array and lose
     * one append.
     */
    public static synchronized void savePaidProduct(Context context, long uid, String productId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        JSONArray productIds = read(sp, uid);
        // No duplicate check: saving p1 twice over [] stores ["p1","p1"], and a read returns both.
        productIds.put(productId);
        // apply updates the in-memory value at once and writes to disk in the background.
        sp.edit().putString(String.valueOf(uid), productIds.toString()).apply();
    }

    public static synchronized List<PaidProduct> readPaidProducts(Context context, long uid) {
        JSONArray productIds = read(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE), uid);
        List<PaidProduct> list = new ArrayList<>();
        for (int i = 0; i < productIds.length(); i++) {
            list.add(new PaidProduct(productIds.optString(i)));
        }
        return list;
    }

    private static JSONArray read(SharedPreferences sp, long uid) {
        try {
            // A missing key reads as an empty array; text that fails to parse also falls back to
            // empty, and the next save replaces it.
            return new JSONArray(sp.getString(String.valueOf(uid), "[]"));
        } catch (JSONException e) {
            RLog.error(TAG, "bad paid record of uid " + uid);
            return new JSONArray();
        }
    }
}
