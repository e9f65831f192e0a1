/*
 * Carries one flag telling whether the user has charged, fixed when constructed and only read
 * afterwards.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class HasChargeInActivityResult {
    private final boolean hasCharge;

    public HasChargeInActivityResult(boolean hasCharge) {
        this.hasCharge = hasCharge;
    }

    public boolean isHasCharge() {
        return hasCharge;
    }
}
