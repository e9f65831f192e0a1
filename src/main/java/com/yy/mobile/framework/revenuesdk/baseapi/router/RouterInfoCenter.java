/*
 * Looks up the saved route for one command and turns it into a RouterInfo, or returns null.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.router;

import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The routes that the app saved per command: SharedPreferences revenue_router, key the command
 * number, value {"serviceName":...,"functionName":...}.
 */
public class RouterInfoCenter {
    private static final String TAG = "RouterInfoCenter";
    private static final String SP_NAME = "revenue_router";

    public static RouterInfo getRouterInfo(Context context, int cmd) {
        // The key is the command number in decimal, so cmd 1021 reads key "1021"; no entry gives
        // null.
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(String.valueOf(cmd), null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            RouterInfo routerInfo = new RouterInfo();
            // optString gives "" for a missing name, so a stored object without serviceName still
            // yields a RouterInfo, with that field empty.
            routerInfo.serviceName = object.optString("serviceName");
            routerInfo.functionName = object.optString("functionName");
            return routerInfo;
        } catch (JSONException e) {
            // Unparseable text is logged and treated like a missing entry, so null covers both
            // cases.
            RLog.error(TAG, "getRouterInfo cmd = %d, bad route: %s", cmd, json);
            return null;
        }
    }
}
