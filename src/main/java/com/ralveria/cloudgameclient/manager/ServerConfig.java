package com.ralveria.cloudgameclient.manager;

public class ServerConfig {

    /**
     * The mc.server system property overrides the default URL.
     */
    public static String serverUrl = System.getProperty("mc.server", "http://203.0.113.56:7007/mc/");
    public static String[] backupHosts={"","",""};
}
