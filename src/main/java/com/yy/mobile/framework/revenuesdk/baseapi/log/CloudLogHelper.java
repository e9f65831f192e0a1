package com.yy.mobile.framework.revenuesdk.baseapi.log;

/**
 * Log lines meant for the cloud log. There is no cloud service here, so they go out through RLog.
 */
public class CloudLogHelper {
    private static final String TAG = "CloudLogHelper";

    public static void sendLog(String key, String log) {
        RLog.info(TAG, key + ":" + log);
    }
}
