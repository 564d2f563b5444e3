package com.ralveria.client.client;

/**
 * A newer version of the app offered by the server.
 */
public class UpgradeResult {
    public String info;
    public String url;
    public String size;
    public String date;
    public String ver;
    /**
     * 0 when the reply has no is_force.
     */
    public int is_force;
}
