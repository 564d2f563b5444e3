/*
 * Walks every network interface and returns the text form of the first address that is neither
 * loopback nor link-local, which can be IPv4 or IPv6 depending on enumeration order. An empty
 * string comes back when no address qualifies or enumeration throws.
 */
package com.ralveria.cloudgameclient.net;

import com.ralveria.util.LogUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {
	public static String getLocalIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.info("dev*ConnectionManager", "getLocalIP e=" + ex.getStackTrace());
		}
		return "";
	}

}
