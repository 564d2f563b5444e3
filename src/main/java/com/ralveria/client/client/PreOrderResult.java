package com.ralveria.client.client;

/**
 * An order created by the server before payment.
 */
public class PreOrderResult {
    /**
     * Each field is "" when the reply lacks it.
     */
    public String order_no;
    public String notify_url;
}
