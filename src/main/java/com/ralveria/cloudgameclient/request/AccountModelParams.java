/*
 * Holds an account and a device model as request parameters. getParams runs the base getParams
 * first, then adds "account" and "model" to mParams, leaving out any that are null.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class AccountModelParams extends BaseParam {
    private String account;
    private String model;

    public AccountModelParams(String account, String model) {
        this.account = account;
        this.model = model;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        if(account != null){
            mParams.put("account",account);
        }
        if(model != null){
            mParams.put("model",model);
        }
        return mParams;
    }
}
