/*
 * Holds a tags string as a request parameter under "tags". It is added after the base parameters
 * and left out entirely when tags is null.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class TagsParams extends BaseParam {
    private String tags;

    public TagsParams(String tags) {
        this.tags = tags;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        if(tags != null){
            mParams.put("tags",tags);
        }
        return mParams;
    }
}
