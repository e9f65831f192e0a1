package com.yy.mobile.framework.revenuesdk.payapi;

import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

/**
 * Handed in by the app: hears the revenue server's pushes, on the main thread.
 */
public interface IAppPayServiceListener {
    void onCurrencyChargeMessage(CurrencyChargeMessage message);

    void onConsumeConfirmMessage(ConsumeConfirmMessage message);

    void onAccountDelayMessage(AccountDelayMessage message);
}
