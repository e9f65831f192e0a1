/*
 * Parses a product-list JSON object into currencyType and a list of ProductInfo; the String
 * constructor only parses the text and delegates.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol;

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product list: {"currencyType":..,"confList":[{"productId":..,"cid":..,"srcAmount":..}]}, as the
 * server sends it and as a local product-list asset holds it. A missing list is an empty one.
 */
public class GetChargeCurrencyConfigResponse {
    public int currencyType;
    public List<ProductInfo> confList = new ArrayList<>();

    public GetChargeCurrencyConfigResponse(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public GetChargeCurrencyConfigResponse(JSONObject object) throws JSONException {
        currencyType = object.optInt("currencyType");
        JSONArray list = object.optJSONArray("confList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ProductInfo product = new ProductInfo();
            // productId is the one required field: an item without it, or an item that is not an
            // object, throws JSONException out of the constructor. A missing cid reads as 0 and
            // srcAmount as 0.0. Other keys, such as amount, are ignored.
            product.productId = item.getString("productId");
            product.cid = item.optInt("cid");
            product.srcAmount = item.optDouble("srcAmount", 0);
            confList.add(product);
        }
    }
}
