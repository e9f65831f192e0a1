/*
 * Each call returns a fresh random UUID with its hyphens removed: 32 hex characters.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.UUID;

public class TraceIdUtil {
    public static String newTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
