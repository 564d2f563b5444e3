package com.ralveria.client.client;

/**
 * A product on sale: play time for a game or a game package.
 */
public class Product {
    public String pid;
    public String name;
    public String price;
    public String price_sale;
    public String description;
    public String img;
    public String icon;
    public int count;

    // A sale price of "0.00" means there is no discount
    public String getRealPrice() {
        // The comparison is on text, so a sale price of "0" or "0.0" is taken as the real price.
        return "0.00".equals(price_sale) ? price : price_sale;
    }
}
