/*
 * Holds a single action as a request parameter under the short key "ac". It is added after the
 * base parameters and left out when the action is null.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class ActionParams extends BaseParam{
    private String action;

    public ActionParams(String action) {
        this.action = action;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        if(action != null){
            mParams.put("ac",action);
        }
        return mParams;
    }
}
