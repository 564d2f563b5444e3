/*
 * Pairs an id with an operation code. getParams adds both as decimal strings under "id" and "op"
 * after the base parameters, so (9, 3) gives id=9 and op=3.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class OperationParams extends BaseParam{
    private int id;
    private int op;

    /**
     * @param id
     * @param op 操作码
     */
    public OperationParams(int id, int op) {
        this.id = id;
        this.op = op;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("id", Integer.toString(id));
        mParams.put("op", Integer.toString(op));
        return mParams;
    }
}
