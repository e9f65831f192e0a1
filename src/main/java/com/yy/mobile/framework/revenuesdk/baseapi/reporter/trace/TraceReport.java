package com.yy.mobile.framework.revenuesdk.baseapi.reporter.trace;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil;

import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open traces by key and the key of each request, and writes finished traces as one JSON
 * line each.
 */
public class TraceReport {
    private static final String TAG = "TraceReport";
    private static final TraceReport INSTANCE = new TraceReport();
    public static final Companion Companion = new Companion();

    private final Map<String, TraceInfo> cacheInfo = new ConcurrentHashMap<>();
    private final Map<String, String> reqRecord = new ConcurrentHashMap<>();

    public static TraceReport getInstance() {
        return INSTANCE;
    }

    public void setCacheInfo(String key, TraceInfo info) {
        cacheInfo.put(key, info);
    }

    public TraceInfo getCacheInfo(String key) {
        return cacheInfo.get(key);
    }

    /**
     * Keeps the key String object itself, so a caller may compare what getReqRecord gives with ==.
     */
    public void setCacheReq(String seq, String key) {
        reqRecord.put(seq, key);
    }

    public String getReqRecord(String seq) {
        return reqRecord.get(seq);
    }

    public void doReport(TraceInfo info) {
        try {
            RLog.info(TAG, info.toJson().toString());
        } catch (JSONException e) {
            RLog.error(TAG, "doReport fail: " + e.getMessage());
        }
    }

    public void onOrderResult(TraceInfo info) {
        doReport(info);
    }

    public static final class Companion {
        private volatile String pageId = "";
        private volatile String traceId = "";

        /**
         * Keeps the page id for the traces made from now on and starts a new trace id.
         */
        public void setPageId(String pageId) {
            this.pageId = pageId;
            this.traceId = TraceIdUtil.newTraceId();
        }

        public String getPageId() {
            return pageId;
        }

        public String getTraceId() {
            return traceId;
        }
    }
}
