package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * Handed in by the app: gives a fresh token before an order or a report, or null to keep the old one.
 */
public interface IToken {
    String onUpdateToken();
}
