/*
 * STAND-IN base of the app-store pay methods (Google Play billing, the WeChat app, Paytm), which cannot
 * be had here (see README). Always supported; it keeps in memory the purchases made through it.
 * Every purchase is answered unpaid (onPayStart, then onFail with UNPAID) unless a test's own call to
 * setPays(true) has set this store to pay: then a purchase is made (data JSON with orderId, productId,
 * purchaseTime, purchaseToken, and a signature), passed to onSuccess and kept pending until consumed
 * (one-time) or acknowledged (subscription). The store knows no sku details unless a test adds them.
 */
package com.yy.mobile.framework.revenuesdk.paymethod;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.payapi.IAcknowledgeCallback;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.bean.SkuDetailInfo;
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class StandInPayMethod implements IPayMethod {
    /**
     * The code of an unpaid purchase (1 would be the user's cancel).
     */
    public static final int UNPAID = -50;
    public static final String SKU_TYPE_SUBS = "subs";

    private final String orderPrefix;
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, SkuDetailInfo> skuDetails = new HashMap<>();
    private boolean pays;
    protected boolean paying;

    protected StandInPayMethod(String orderPrefix) {
        this.orderPrefix = orderPrefix;
    }

    /**
     * For tests: whether this store's purchases are paid from now on.
     */
    public void setPays(boolean pays) {
        this.pays = pays;
    }

    /**
     * For tests: a product that querySkuDetails knows.
     */
    public void addSkuDetail(SkuDetailInfo skuDetail) {
        skuDetails.put(skuDetail.productId, skuDetail);
    }

    /**
     * For tests: forgets all purchases and products, and answers unpaid again.
     */
    public void reset() {
        purchases.clear();
        skuDetails.clear();
        pays = false;
        paying = false;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void requestPay(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                           IPayCallback<PurchaseInfo> callback) {
        callback.onPayStart();
        answer(productId, false, callback);
    }

    @Override
    public void requestSubscription(Activity activity, long uid, String productId, String payload, boolean isSetAccountId,
                                    IPayCallback<PurchaseInfo> callback) {
        callback.onPayStart();
        answer(productId, true, callback);
    }

    @Override
    public void updateSubscription(Activity activity, long uid, String oldProductId, String productId, int prorationMode,
                                   String payload, boolean isSetAccountId, IPayCallback<PurchaseInfo> callback) {
        requestSubscription(activity, uid, productId, payload, isSetAccountId, callback);
    }

    /**
     * Pays or refuses the purchase that was started, as this store has been set.
     */
    protected void answer(String productId, boolean subscription, IPayCallback<PurchaseInfo> callback) {
        if (!pays) {
            callback.onFail(UNPAID, orderPrefix + " purchase of " + productId + " not paid", null);
            return;
        }
        Purchase purchase = new Purchase(productId, subscription);
        purchases.add(purchase);
        callback.onSuccess(purchase.info, null);
    }

    @Override
    public void hasHangPayJobs(Context context, IResult<List<PurchaseInfo>> callback) {
        callback.onSuccess(infos(false, true), null);
    }

    @Override
    public void hasHangSubscribeJobs(Context context, IResult<List<PurchaseInfo>> callback) {
        callback.onSuccess(infos(true, true), null);
    }

    @Override
    public void queryHistoryPurchaseBySkuType(Context context, String skuType, IResult<List<PurchaseInfo>> callback) {
        callback.onSuccess(infos(SKU_TYPE_SUBS.equals(skuType), false), null);
    }

    @Override
    public void queryHistoryPurchaseByProductId(String productId, IResult<PurchaseInfo> callback) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).productId.equals(productId)) {
                callback.onSuccess(purchases.get(i).info, null);
                return;
            }
        }
        callback.onFail(-1, "no purchase of " + productId, null);
    }

    @Override
    public void querySkuDetails(Context context, List<String> skuIds, String skuType, IResult<List<SkuDetailInfo>> callback) {
        List<SkuDetailInfo> found = new ArrayList<>();
        for (String skuId : skuIds) {
            if (skuDetails.containsKey(skuId)) {
                found.add(skuDetails.get(skuId));
            }
        }
        callback.onSuccess(found, null);
    }

    /**
     * Type 0 consumes every pending one-time purchase, any other type acknowledges every pending
     * subscription; each one cleared is passed to onSuccess.
     */
    @Override
    public void clearHangPayJob(Context context, int type, IResult<PurchaseInfo> callback) {
        boolean cleared = false;
        for (Purchase purchase : purchases) {
            if (!purchase.done && purchase.subscription == (type != 0)) {
                purchase.done = true;
                cleared = true;
                callback.onSuccess(purchase.info, null);
            }
        }
        if (!cleared) {
            callback.onFail(-1, "no pending purchase to clear", null);
        }
    }

    /**
     * Consumes the pending one-time purchase whose purchaseToken the data carries.
     */
    @Override
    public void doHangJob(Context context, String orderId, PurchaseInfo purchaseInfo, IResult<String> callback) {
        Purchase purchase = pendingByToken(purchaseInfo == null ? null : purchaseInfo.data);
        if (purchase != null && !purchase.subscription) {
            purchase.done = true;
            if (callback != null) {
                callback.onSuccess(purchase.token, null);
            }
        } else if (callback != null) {
            callback.onFail(-1, "no pending purchase to consume", null);
        }
    }

    @Override
    public void acknowledgePurchase(String token, IAcknowledgeCallback callback) {
        for (Purchase purchase : purchases) {
            if (purchase.token.equals(token) && purchase.subscription) {
                purchase.done = true;
                callback.onAcknowledgeResult(true, "acknowledged");
                return;
            }
        }
        callback.onAcknowledgeResult(false, "no subscription with this token");
    }

    @Override
    public boolean isPayingStatus() {
        return paying;
    }

    @Override
    public void onWxPayResult(int category, String data) {
        // Only the WeChat app answers this way; this store does not.
    }

    private Purchase pendingByToken(String data) {
        if (data == null) {
            return null;
        }
        try {
            String token = new JSONObject(data).optString("purchaseToken");
            for (Purchase purchase : purchases) {
                if (purchase.token.equals(token) && !purchase.done) {
                    return purchase;
                }
            }
        } catch (JSONException e) {
            // purchase data that is not JSON carries no token
        }
        return null;
    }

    private List<PurchaseInfo> infos(boolean subscriptions, boolean pendingOnly) {
        List<PurchaseInfo> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.subscription == subscriptions && (!pendingOnly || !purchase.done)) {
                list.add(purchase.info);
            }
        }
        return list;
    }

    private final class Purchase {
        final String productId;
        final boolean subscription;
        final String token = UUID.randomUUID().toString();
        final PurchaseInfo info;
        /**
         * Consumed (one-time) or acknowledged (subscription).
         */
        boolean done;

        Purchase(String productId, boolean subscription) {
            this.productId = productId;
            this.subscription = subscription;
            try {
                String data = new JSONObject()
                        .put("orderId", orderPrefix + "." + UUID.randomUUID())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseToken", token)
                        .toString();
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
                info = new PurchaseInfo(data, Base64.encodeToString(digest, Base64.NO_WRAP));
            } catch (JSONException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
