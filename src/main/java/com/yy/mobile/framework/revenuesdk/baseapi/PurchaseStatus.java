package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * The steps of one purchase. The codes are stored in the local purchase records.
 */
public enum PurchaseStatus {
    ORDER_START(1),
    ORDER_SUCCESS(2),
    ORDER_FAIL(3),
    PAY_START(4),
    PAY_SUCCESS(5),
    PAY_FAIL(6),
    PAY_CANCEL(7),
    REPORT_START(8),
    REPORT_SUCCESS(9),
    REPORT_FAIL(10);

    private final int code;

    PurchaseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
