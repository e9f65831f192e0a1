/*
 * Holds what an order request needs beyond the shared fields: the product, its cid and source
 * price, the pay channel and method, a return URL, and an old product id and proration mode that
 * match the parameters of IPayMethod.updateSubscription. A Companion instance copies a whole
 * request, and fieldText extends the base log text with these fields.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * An order (command 1022) for a product, and the store purchase that follows it.
 */
public class ChargeCurrencyReqParams extends RequestParams {
    private String productId;
    private int cid;
    private double srcAmount;
    private String payChannel;
    private String payMethod;
    private String oldProductId;
    private int prorationMode;
    private String returnUrl;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public double getSrcAmount() {
        return srcAmount;
    }

    public void setSrcAmount(double srcAmount) {
        this.srcAmount = srcAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public void setProrationMode(int prorationMode) {
        this.prorationMode = prorationMode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /**
     * A single shared instance, so clone is reached as
     * ChargeCurrencyReqParams.Companion.clone(params).
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * A full copy of params.
         */
        public ChargeCurrencyReqParams clone(ChargeCurrencyReqParams params) {
            // copyFrom runs first so the shared fields, context and callback included, reach the
            // copy; the copy shares those same objects. Every field added to this class must also
            // be copied below, or clones lose it.
            ChargeCurrencyReqParams copy = new ChargeCurrencyReqParams();
            copy.copyFrom(params);
            copy.productId = params.productId;
            copy.cid = params.cid;
            copy.srcAmount = params.srcAmount;
            copy.payChannel = params.payChannel;
            copy.payMethod = params.payMethod;
            copy.oldProductId = params.oldProductId;
            copy.prorationMode = params.prorationMode;
            copy.returnUrl = params.returnUrl;
            return copy;
        }
    }

    @Override
    protected String fieldText() {
        // Appends this class's fields after the shared ones, so toString shows one flat list
        // behind the class name.
        return super.fieldText() + ", productId=" + productId + ", cid=" + cid + ", srcAmount=" + srcAmount + ", payChannel=" + payChannel + ", payMethod=" + payMethod + ", oldProductId=" + oldProductId + ", prorationMode=" + prorationMode + ", returnUrl=" + returnUrl;
    }
}
