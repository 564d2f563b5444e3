/*
 * Paging request parameters: after the base ones, getParams adds id, page and count as decimal
 * strings. For example, (5, 2, 20) yields id=5, page=2, count=20, and zero values are still sent.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class ItemPageParams extends BaseParam{
    private int id;
    private int page;
    private int count;

    public ItemPageParams(int id, int page, int count) {
        this.id = id;
        this.page = page;
        this.count = count;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("id", Integer.toString(id));
        mParams.put("page", Integer.toString(page));
        mParams.put("count", Integer.toString(count));
        return mParams;
    }
}
