/*
 * Builds the client's request URLs from one base URL. The base URL is picked from the build's
 * channel meta-data, can be overridden by the mc.server system property, and is printed at load
 * time.
 */
package com.ralveria.cloudgameclient.server;

import com.ralveria.cloudgameclient.main.CApplication;
import com.ralveria.util.AppUtils;

public class ServerUrls {

    public static String baseUrl;

    // The base URL depends on the "channel" meta-data of the build
    static {
        String channel = AppUtils.getMetaDataString(CApplication.appContext,"channel");
        if("jiangsu".equals(channel)){
            baseUrl = "http://203.0.113.10:7007/mc/";
        }else {
            baseUrl = "http://203.0.113.20:7007/mc/";
        }
        // A set mc.server property replaces whichever channel URL was picked.
        baseUrl = System.getProperty("mc.server", baseUrl);

        System.out.println("SERVER_URL:" + baseUrl);
    }


    /**
     * Static fields initialise in source order, so these must stay below the static block; placed
     * above it, they would see a null baseUrl and begin with "null".
     */
    public static final String gameListUrl = baseUrl + "game_list?";
    public static final String loginUrl = baseUrl + "alogin?";
    public static final String promotionUrl = baseUrl + "promotion?";
    public static final String gameUrl = baseUrl + "game?";
    public static final String serverUrl = baseUrl + "server?";
    public static final String playUrl = baseUrl + "play?";

}
