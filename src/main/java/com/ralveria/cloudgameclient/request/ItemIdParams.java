/*
 * Adds an item id under "id" as a decimal string, after the base parameters. This is the same key
 * GameIdParams uses, so 7 is sent as "7".
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class ItemIdParams extends BaseParam {
    private int itemId;

    public ItemIdParams(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("id",Integer.toString(itemId));
        return mParams;
    }
}
