/*
 * STAND-IN for the risk-control SDK's verification view, which cannot be had here (see README).
 * It shows no view: every challenge is answered at once with code -1 (not verified), unless a
 * test's own call to setVerifyCode has chosen another code.
 */
package com.platform.riskcontrol.sdk.core;

import java.util.UUID;

public class RiskImpl {
    private static final RiskImpl INSTANCE = new RiskImpl();

    private volatile int verifyCode = -1;

    public static RiskImpl getRiskImpl() {
        return INSTANCE;
    }

    /**
     * Answers the challenge with the set code, and a new verify token when the code is 0.
     */
    public void showVerifyViewWithInfoString(String challengeInfo, VerifyCallback callback) {
        int code = verifyCode;
        callback.onVerifyResult(code == 0 ? UUID.randomUUID().toString() : null, code);
    }

    /**
     * For tests: the code that the next challenges get (0 verified, -1 the default).
     */
    public void setVerifyCode(int code) {
        verifyCode = code;
    }

    public interface VerifyCallback {
        void onVerifyResult(String verifyToken, int code);
    }
}
