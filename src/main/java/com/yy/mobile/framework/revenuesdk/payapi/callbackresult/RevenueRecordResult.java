/*
 * Carries the user's balance-change records as one list, stored by reference as passed and handed
 * back unchanged by the getter.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import com.yy.mobile.framework.revenuesdk.payapi.bean.RevenueRecord;

import java.util.List;

public class RevenueRecordResult {
    private final List<RevenueRecord> records;

    public RevenueRecordResult(List<RevenueRecord> records) {
        this.records = records;
    }

    public List<RevenueRecord> getRecords() {
        return records;
    }
}
