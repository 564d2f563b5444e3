/*
 * Each request is the service URL plus a path, sent through HttpUtil as a single GET with a
 * 5-second timeout and no retries. Any failure, or a reply whose "state" is not 200, comes back to
 * the caller as false, -1 or null. setServiceURL has to be called before any request, setGameId
 * before package_list and pre_order, and setAccount before pre_order. A successful package_list
 * fills mProductList, and pre_order(int) picks its product by index from that list. The user id is
 * read once from local storage when the client is built.
 */
package com.ralveria.client.client;

import android.app.Activity;
import android.content.Context;

import com.ralveria.client.http.HttpUtil;
import com.ralveria.client.storage.LocalStorage;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account and shop client: loads a game's products and the box's decode spec, creates
 * orders before payment and asks for a newer version of the app, all by GET on the service URL.
 * A reply counts as success when its "state" is 200.
 */
public class MychClient {

    /**
     * Used as both the connect and the read timeout of the one try each request gets.
     */
    private static final int TIMEOUT = 5000;

    public String mUserId;
    public ProductListResult mProductList = new ProductListResult();

    private String channel;
    private String serviceURL;
    private int gameId;
    private String account;

    public MychClient(Activity activity, Context context, String channel) {
        this.channel = channel;
        // LocalStorage returns "" when no "uid" was ever stored, so pre_order then sends "uid="
        // rather than leaving the key out.
        this.mUserId = new LocalStorage(context).getString("uid");
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    private JSONObject get(String path, Map<String, String> params) {
        // The path is appended with no separator, so serviceURL must end where a path begins, e.g.
        // ".../api/" + "upgrade". The retry count is 0, so there is exactly one attempt.
        JSONObject json = HttpUtil.getJson(HttpUtil.buildUrl(serviceURL + path, params), 0, TIMEOUT);
        // optInt gives 0 when "state" is missing, so such a reply is treated the same as a failed
        // request.
        return json != null && json.optInt("state") == 200 ? json : null;
    }

    // 加载本游戏的商品列表
    public boolean package_list(String channel) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", Integer.toString(gameId));
        // Unlike the other requests, this one sends the channel passed in here, not the one given
        // to the constructor.
        params.put("ac", channel);
        JSONObject json = get("package_list", params);
        if (json == null) {
            return false;
        }
        mProductList.initByJson(json);
        return true;
    }

    // 机型对应的解码类型，未知机型为 -1
    public int spec_model(String model, String brand) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("model", model);
        params.put("brand", brand);
        params.put("ac", channel);
        JSONObject json = get("spec_model", params);
        return json == null ? -1 : json.optInt("spec", -1);
    }

    public PreOrderResult pre_order(int index) {
        // Returns null before any successful package_list (mProducts is still null) and for an
        // index outside 0..size-1, without a request.
        if (mProductList.mProducts == null || index < 0 || index >= mProductList.mProducts.size()) {
            return null;
        }
        return pre_order(mProductList.mProducts.get(index));
    }

    // 预下单
    public PreOrderResult pre_order(Product product) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("pid", product.pid);
        params.put("id", Integer.toString(gameId));
        params.put("uid", mUserId);
        // If setAccount was never called the value is null, and buildUrl leaves "account" out of
        // the query.
        params.put("account", account);
        params.put("ac", channel);
        JSONObject json = get("pre_order", params);
        if (json == null) {
            return null;
        }
        PreOrderResult result = new PreOrderResult();
        result.order_no = json.optString("order_no");
        result.notify_url = json.optString("notify_url");
        return result;
    }

    // 检查新版本，没有新版本时为 null
    public UpgradeResult upgrade(int versionCode, String versionName) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ver_code", Integer.toString(versionCode));
        params.put("ver_name", versionName);
        params.put("ac", channel);
        JSONObject json = get("upgrade", params);
        if (json == null) {
            return null;
        }
        UpgradeResult result = new UpgradeResult();
        result.info = json.optString("info");
        result.url = json.optString("url");
        result.size = json.optString("size");
        result.date = json.optString("date");
        result.ver = json.optString("ver");
        // optString fills missing fields with "" and optInt gives is_force 0 when absent.
        result.is_force = json.optInt("is_force");
        return result;
    }
}
