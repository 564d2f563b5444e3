package com.ralveria.client.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request: the token and channel ("ac") every request may carry, plus the
 * keys a subclass adds after calling {@link #getParams()}.
 */
public class BaseParam {
    /**
     * Insertion order is kept, so the query lists keys in the order they were put.
     */
    protected Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String token;
    private String ac;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAC(String ac) {
        this.ac = ac;
    }

    public Map<String, String> getParams() {
        // A null token or ac is left out. Calling again replaces the value but keeps its place in
        // the order.
        if (token != null) {
            mParams.put("token", token);
        }
        if (ac != null) {
            mParams.put("ac", ac);
        }
        return mParams;
    }
}
