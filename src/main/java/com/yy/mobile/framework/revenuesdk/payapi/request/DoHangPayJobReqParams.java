package com.yy.mobile.framework.revenuesdk.payapi.request;

/**
 * A report of the store's latest purchase of one product, found by its product id.
 */
public class DoHangPayJobReqParams extends ReportPurchaseReqParams {
    private String productId;
    private String packageName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected String fieldText() {
        return super.fieldText() + ", productId=" + productId + ", packageName=" + packageName;
    }
}
