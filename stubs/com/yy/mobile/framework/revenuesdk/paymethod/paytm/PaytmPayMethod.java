/*
 * STAND-IN for the Paytm pay module (see README and StandInPayMethod).
 */
package com.yy.mobile.framework.revenuesdk.paymethod.paytm;

import com.yy.mobile.framework.revenuesdk.paymethod.StandInPayMethod;

public class PaytmPayMethod extends StandInPayMethod {
    public PaytmPayMethod() {
        super("PAYTM");
    }
}
