/*
 * Runs the pay flow an app would, on Robolectric's main looper. The service and
 * RevenueServerStandIn each get a reference to the other, and a listener prints server pushes.
 * Then three calls run in a fixed order: product list, purchase of the first listed product, and
 * balance. After each call the main looper is idled, so work posted to it runs before the next
 * step. The purchase step reads the product that the list callback stored, so the list step must
 * finish first.
 */
package com.yy.mobile.framework.revenuesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.AccountDelayMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ConsumeConfirmMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams;
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams;
import com.yy.mobile.framework.revenuesdk.payservice.AppPayServiceImpl;
import com.yy.mobile.framework.revenuesdk.revenueserver.RevenueServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's part: build the service on the revenue server stand-in, list the products, buy the first
 * with Google Play (the stand-in store answers unpaid) and ask for the balance, printing each callback.
 * Run: mvn -q test -Dtest=PayServiceExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PayServiceExample {
    /**
     * Matches the "1001" account in the server's config; params() puts it on every request.
     */
    private static final long UID = 1001;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through its create, start and resume steps, so a live
        // Activity can be handed to the purchase call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two products: coins_100 at 0.99 for 100 and coins_500 at 4.99 for 500, with cids 11 and
        // 12. Account 1001 has the entry 1 → 250, and 1 is also the currency type that params()
        // sets.
        RevenueServerStandIn server = new RevenueServerStandIn("{\"currencyType\":1,\"confList\":["
                + "{\"productId\":\"coins_100\",\"cid\":11,\"srcAmount\":0.99,\"amount\":100},"
                + "{\"productId\":\"coins_500\",\"cid\":12,\"srcAmount\":4.99,\"amount\":500}],"
                + "\"accounts\":{\"1001\":{\"1\":250}}}");
        // The reporter lambda prints each event name with its eventId field; fields.get returns
        // null for an event without one, and the line then reads "event null".
        AppPayServiceImpl payService = new AppPayServiceImpl(7, 2, "US", "1.0.0", "pay", "charge", true, false,
                server, (event, fields) -> System.out.println("  report " + event + " event " + fields.get("eventId")));
        // The server was handed to the service above, and now the service is handed to the server,
        // so each holds the other; this is set before the first request is made.
        server.setReceiver(payService);
        payService.addPayListener(new IAppPayServiceListener() {
            @Override
            public void onCurrencyChargeMessage(CurrencyChargeMessage message) {
                System.out.println("server: charged " + message.amount + " for " + message.orderId);
            }

            @Override
            public void onConsumeConfirmMessage(ConsumeConfirmMessage message) {
                System.out.println("server: consumed " + message.amount);
            }

            @Override
            public void onAccountDelayMessage(AccountDelayMessage message) {
                System.out.println("server: account delayed for " + message.orderId);
            }
        });

        // One-element array used as a holder: the anonymous callback can't assign a local
        // variable, but it can fill this slot, and the order below reads it.
        ProductInfo[] first = new ProductInfo[1];
        // Printed supplies onFail and the purchase-step prints; only onSuccess is overridden here.
        payService.queryProductList(params(new QueryCurrencyReqParams()), "", new Printed<ProductListResult>("product list") {
            @Override
            public void onSuccess(ProductListResult result, PayCallBackBean bean) {
                for (ProductInfo product : result.getProductInfoList()) {
                    System.out.println("product " + product.productId + " costs " + product.srcAmount);
                }
                // Keeps whatever product the list has first; get(0) throws
                // IndexOutOfBoundsException if the list comes back empty.
                first[0] = result.getProductInfoList().get(0);
            }
        });
        // Robolectric holds posted main-looper tasks until idle(); without this, first[0] can
        // still be null when the order below reads it.
        shadowOf(Looper.getMainLooper()).idle();

        ChargeCurrencyReqParams order = params(new ChargeCurrencyReqParams());
        // A NullPointerException here means the list callback never stored a product, for example
        // after onFail.
        order.setProductId(first[0].productId);
        // The diamond infers Printed<String> from the IPayCallback<String> parameter, so every
        // purchase step goes through Printed's default prints.
        payService.payWithProductInfo(activity, order, first[0], PayType.GOOGLE_PLAY, "", new Printed<>("purchase of " + first[0].productId));
        shadowOf(Looper.getMainLooper()).idle();

        payService.queryMyBalance(params(new QueryCurrencyReqParams()), new Printed<MyBalanceResult>("balance") {
            @Override
            public void onSuccess(MyBalanceResult result, PayCallBackBean bean) {
                System.out.println("balance: " + result.getAmount() + " of currency " + result.getCurrencyType());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Generic in the request type, so each caller gets its own subtype back, ready for its own
     * setters such as setProductId. All requests share uid 1001, currency type 1 and the same
     * token.
     */
    private static <P extends RequestParams> P params(P params) {
        params.setUid(UID);
        params.setCurrencyType(1);
        params.setToken("user-token");
        return params;
    }

    /**
     * Prints what it hears about one call.
     */
    private static class Printed<T> implements IPayCallback<T> {
        /**
         * Label put in front of each printed line to tell the three calls apart.
         */
        private final String call;

        Printed(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(T result, PayCallBackBean bean) {
            System.out.println(call + ": success " + result);
        }

        @Override
        public void onFail(int code, String failReason, PayCallBackBean bean) {
            System.out.println(call + ": failed, code " + code + ", " + failReason);
        }

        @Override
        public void onPayStart() {
            System.out.println(call + ": store page shown");
        }

        @Override
        public void onPayStatus(PurchaseStatus status, PayCallBackBean bean) {
            System.out.println(call + ": " + status);
        }
    }
}
