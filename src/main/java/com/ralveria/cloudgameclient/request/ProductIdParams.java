/*
 * Holds a product id string as a request parameter. It is put under "pid" after the base
 * parameters, with no null check, so the key is always set.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class ProductIdParams extends BaseParam {
    private String productId;

    public ProductIdParams(String productId) {
        this.productId = productId;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("pid",productId);
        return mParams;
    }
}
