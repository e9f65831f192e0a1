/*
 * Checks queryLocalProductList against the products.json asset in the product-list format, and
 * checks that an empty asset name fails.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import static org.junit.Assert.assertEquals;

import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;
import com.yy.mobile.framework.revenuesdk.payservice.PayKit.Calls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalProductListTest {
    private final PayKit kit = new PayKit();

    @Test
    public void readsTheProductListAsset() {
        Calls<ProductListResult> list = new Calls<>();
        kit.service.queryLocalProductList("products.json", kit.context, list);
        assertEquals(1, list.result.getCurrencyType());
        // Index 1 is the second entry, so the list keeps the asset's order.
        assertEquals("coins_500", list.result.getProductInfoList().get(1).productId);
        assertEquals(4.99, list.result.getProductInfoList().get(1).srcAmount, 1e-9);
        assertEquals(2, list.result.getProductInfoList().size());
    }

    @Test
    public void anEmptyAssetNameFails() {
        Calls<ProductListResult> list = new Calls<>();
        kit.service.queryLocalProductList("", kit.context, list);
        // An empty name fails with -1 and sets no result.
        assertEquals(Arrays.asList("fail -1"), list.log);
    }
}
