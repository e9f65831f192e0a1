package com.yy.mobile.framework.revenuesdk.baseapi.reporter;

import java.util.Map;

/**
 * Handed in by the app: the statistics sink that takes each event by name with its fields.
 */
public interface IReporter {
    void onReport(String eventName, Map<String, String> fields);
}
