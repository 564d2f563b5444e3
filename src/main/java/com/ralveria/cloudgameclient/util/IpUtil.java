package com.ralveria.cloudgameclient.util;

import java.net.InetAddress;

public class IpUtil {
	/**
	 * 字节数组转整数
	 */
	public static int bytesToInt(byte[] bytes) {
		int addr = bytes[3] & 0xFF;
		addr = addr | ((bytes[2] << 8) & 0xFF00);
		addr = addr | ((bytes[1] << 16) & 0xFF0000);
		addr = addr | ((bytes[0] << 24) & 0xFF000000);
		return addr;
	}

	/**
	 * 获取IP字节数组形式
	 */
	public static byte[] getIpBytes(String ip) {
		try {
			// An IPv6 address gives 16 bytes, and bytesToInt then reads only the first four.
			return InetAddress.getByName(ip).getAddress();
		} catch (Exception e) {
			throw new IllegalArgumentException(ip + " is invalid IP");
		}
	}

	/**
	 * ip转换为Int
	 */
	public static int ipToInt(String ip) {
		try {
			return bytesToInt(getIpBytes(ip));
		} catch (Exception e) {
			throw new IllegalArgumentException(ip + " is invalid IP");
		}

	}
}
