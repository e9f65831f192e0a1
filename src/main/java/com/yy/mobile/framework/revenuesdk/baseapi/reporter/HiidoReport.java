package com.yy.mobile.framework.revenuesdk.baseapi.reporter;

/**
 * Statistics report types.
 */
public class HiidoReport {

    /**
     * The fields of one statistics event; what is left null was not filled.
     */
    public static class CReportResponse {
        public String mEventId;
        public String mEventaliae;
        public String mErrCode;
        public String mErrMsg;
        public String mDelay;
        public String mServiceName;
        public String mFunctionName;
        public String mPageId;
        public String mConfigTraceId;
        public String mPayTraceId;
        public String mOrderId;
        public String mGPOrderId;
        public String mPurchaseTime;
        public int mPaysource;
        public long mUid;
    }
}
