/*
 * Turns a package_list reply into a fresh list of Product, one per entry of its "list" array, in
 * reply order, and replaces mProducts with it.
 */
package com.ralveria.client.client;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a game, as the package_list reply lists them in "list".
 */
public class ProductListResult {
    /**
     * Null until initByJson first runs; MychClient.pre_order(int) checks for that.
     */
    public List<Product> mProducts;

    public void initByJson(JSONObject json) {
        List<Product> products = new ArrayList<Product>();
        // A reply without "list" yields an empty list, not null.
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Product product = new Product();
            product.pid = item.optString("pid");
            product.name = item.optString("name");
            product.price = item.optString("price");
            product.price_sale = item.optString("price_sale");
            product.description = item.optString("description");
            product.img = item.optString("img");
            product.icon = item.optString("icon");
            product.count = item.optInt("count");
            products.add(product);
        }
        // Assigned only after the loop, so a reader sees either the old list or the complete new
        // one.
        mProducts = products;
    }
}
