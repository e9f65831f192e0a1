/*
 * Carries the user's recharge records as one list, stored by reference as passed and handed back
 * unchanged by the getter.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import com.yy.mobile.framework.revenuesdk.payapi.bean.RechargeRecord;

import java.util.List;

public class RechargeHistoryResult {
    private final List<RechargeRecord> records;

    public RechargeHistoryResult(List<RechargeRecord> records) {
        this.records = records;
    }

    public List<RechargeRecord> getRecords() {
        return records;
    }
}
