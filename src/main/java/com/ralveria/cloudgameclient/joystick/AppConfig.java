/*
 * Process-wide mutable settings; SocketService writes serverIp before connecting.
 */
package com.ralveria.cloudgameclient.joystick;

public class AppConfig {
	/**
	 * 连接使用的IP地址
	 */
	public static String serverIp = "";

	public static boolean connectEnabled = true;

	public static boolean debugMode = false;
}
