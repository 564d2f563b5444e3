/*
 * Paging parameters keyed by a product id string. getParams adds "pid", then "page" and "count" as
 * decimal strings, so ("p1", 0, 10) gives pid=p1, page=0, count=10.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class ProductPageParams extends BaseParam{
    private String productId;
    private int page;
    private int count;

    public ProductPageParams(String productId, int page, int count) {
        this.productId = productId;
        this.page = page;
        this.count = count;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("pid", productId);
        mParams.put("page", Integer.toString(page));
        mParams.put("count", Integer.toString(count));
        return mParams;
    }
}
