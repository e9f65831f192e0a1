/*
 * Receives the PaidProduct list that getPaidProducts reads; it has no failure callback.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import java.util.List;

public interface IReadResult {
    void onReadResult(List<PaidProduct> paidProducts);
}
