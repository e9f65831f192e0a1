/*
 * Feeds server messages into the pay service's transport callbacks and checks where each one
 * lands. Unicast pushes reach pay listeners. An error, or a reply that has no handler, fails the
 * pending request whose seq it carries. Entrance-page reports go to whichever reporter is in use.
 * Pushes are sent from another thread and reach listeners only once the main looper is idled.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageUnicast;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;
import com.yy.mobile.framework.revenuesdk.payservice.reporter.DefaultPayReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
    private final PayKit kit = new PayKit();

    @Test
    public void pushesReachListenersOnTheMainThreadUntilRemoved() throws Exception {
        PayKit.Heard listener = new PayKit.Heard();
        kit.service.addPayListener(listener);
        // Listeners are called only after idle, on the main looper, not on the thread that pushed.
        pushFromTransportThread();
        PayKit.idle();
        // The three commands arrive, in order, as a charge, a delay and a consume notice, each
        // with its order id and amount 5.
        assertEquals(Arrays.asList("charge:o-40423898:5:true", "delay:o-40424536:5:true", "consume:o-40423235:5:true"), listener.log);

        kit.service.removePayListener(listener);
        pushFromTransportThread();
        PayKit.idle();
        // After the listener is removed, a second round of pushes adds nothing to its three
        // entries.
        assertEquals(3, listener.log.size());
    }

    @Test
    public void aTransportErrorFailsThePendingRequestWithItsCode() {
        Calls<ProductListResult> list = new Calls<>();
        kit.service.queryProductList(PayKit.params(new QueryCurrencyReqParams(), 1001), "", list);
        // The error names the query's seq, so that request fails with the -3 passed in.
        kit.service.onRequestError(PayKit.APP_ID, kit.seqs.get(0), 1021, -3, "timeout");
        PayKit.idle();
        assertEquals(Arrays.asList("fail -3"), list.log);
    }

    @Test
    public void aReplyWithNoHandlerFailsTheRequest() {
        Calls<MyBalanceResult> balance = new Calls<>();
        kit.service.queryMyBalance(PayKit.params(new QueryCurrencyReqParams(), 1001), balance);
        kit.service.onResponseData(PayKit.APP_ID, new PSCIMessageResponse(
                "{\"cmd\":9999,\"seq\":\"" + kit.seqs.get(0) + "\",\"result\":-7,\"message\":\"no handler\"}"));
        PayKit.idle();
        assertEquals(Arrays.asList("fail -7"), balance.log);
    }

    @Test
    public void theEntrancePageIsReportedWithANewPageIdToTheRegisteredReporter() {
        kit.service.reportPayEntrancePage(3);
        String firstPage = kit.lastFields.get("pageId");
        kit.service.reportPayEntrancePage(3);
        assertEquals(Arrays.asList("onPayEntrancePage:-10", "onPayEntrancePage:-10"), kit.events);
        // Each report gets a new, non-empty pageId, so the two calls differ.
        assertTrue(!firstPage.isEmpty());
        assertNotEquals(firstPage, kit.lastFields.get("pageId"));

        List<String> registered = new ArrayList<>();
        kit.service.registerPayReporter(new DefaultPayReporter((name, fields) -> registered.add(name + ":" + fields.get("eventId")), "2.0", "IN"));
        kit.service.reportPayEntrancePage(4);
        assertEquals(Arrays.asList("onPayEntrancePage:-10"), registered);
        // Once a reporter is registered, events go to it and the kit's list stays at two.
        assertEquals(2, kit.events.size());
    }

    private void pushFromTransportThread() throws InterruptedException {
        // A separate thread sends the pushes, so delivery has to cross back to the main looper.
        Thread transport = new Thread(() -> {
            for (int cmd : new int[] {40423898, 40424536, 40423235}) {
                kit.service.onUnicastData(PayKit.APP_ID, new PSCIMessageUnicast(
                        "{\"cmd\":" + cmd + ",\"uid\":1001,\"orderId\":\"o-" + cmd + "\",\"currencyType\":1,\"amount\":5}"));
            }
        });
        transport.start();
        // join waits until all three pushes have been handed over, so the following idle delivers
        // every one of them.
        transport.join();
    }
}
