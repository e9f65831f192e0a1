/*
 * Carries a product list answer: a currency type and the products. The list reference is stored as
 * passed, so later changes to that list show through the getter.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import java.util.List;

public class ProductListResult {
    private final int currencyType;
    private final List<ProductInfo> productInfoList;

    public ProductListResult(int currencyType, List<ProductInfo> productInfoList) {
        this.currencyType = currencyType;
        this.productInfoList = productInfoList;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
