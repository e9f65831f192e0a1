/*
 * Each call returns a fresh random UUID string, with hyphens kept.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import java.util.UUID;

public class PageIdUtil {
    public static String newPageId() {
        return UUID.randomUUID().toString();
    }
}
