/*
 * Launches a payment screen for a product and reads a device hardware address. startPay packs
 * product and order fields into an Intent and starts the payment activity for a result through the
 * inherited activity. loadMacAddress stores the hex address string in the inherited text field.
 */
package com.ralveria.cloudgameclient.pay;

import android.content.Context;
import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.ralveria.client.client.Product;
import com.ralveria.d.base.ContextHolder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PayPlugin extends ContextHolder {
	/**
	 * 将单个byte值转换为16进制字符串
	 */
	private static String toHex(byte b) {
		// Integer.toHexString sign-extends negative bytes, so prefixing "00" and keeping the last
		// three characters always yields two lowercase hex digits and a colon: 10 gives "00a:"
		// then "0a:", and -1 gives "00ffffffff:" then "ff:".
		String result = "00" + Integer.toHexString(b) + ":";
		return result.substring(result.length() - 3);// 取后三位有效字符返回
	}

	/**
	 * 根据IP地址获取mac地址
	 */
	private static String getMacAddress() {
		String strMacAddr = null;
		byte[] b = null;
		StringBuffer buf = new StringBuffer();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface ni = en.nextElement();// 得到一个网卡信息
				for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isAnyLocalAddress() || !(inetAddress instanceof Inet4Address) || inetAddress.isLoopbackAddress()) {
						continue;
					}
					if (inetAddress.isSiteLocalAddress()) {
						// A site-local match records this interface but keeps scanning, and the
						// outer loop never stops early, so the last qualifying interface visited
						// supplies the address.
						b = ni.getHardwareAddress();
					} else if (!inetAddress.isLinkLocalAddress()) {
						// 非链路本地地址：使用该网卡，并跳出当前网卡的地址循环
						b = ni.getHardwareAddress();
						break;
					}
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				buf.append(toHex(b[i]));
			}
			// Drops the trailing colon and then every remaining colon, so bytes 0x0A, 0x1B give
			// "0a1b".
			strMacAddr = buf.substring(0, buf.length() - 1).replace(":", "");
		} else {
			strMacAddr = "000000FFFFFF";// 获取失败时的默认值
		}
		return strMacAddr;
	}

	public String getChannel(Context context) {
		return "";
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean startPay(Product product, String orderId, String data) {
		Intent intent = new Intent();
		intent.setClass(activity, DangBeiPayActivity.class);
		intent.putExtra("PID", product.pid);
		intent.putExtra("Pname", product.name);
		intent.putExtra("Pprice", product.getRealPrice());
		intent.putExtra("Pdesc", product.name);
		intent.putExtra("Pchannel", "znds");
		intent.putExtra("order", orderId);
		// Request code 0 is used, and startPay returns false in every case, whatever the payment
		// outcome.
		activity.startActivityForResult(intent, 0);
		return false;
	}

	public void loadMacAddress() {
		text = getMacAddress();
	}
}
