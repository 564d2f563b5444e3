/*
 * Keeps one lazily created instance that holds at most one NetworkBroadcastReceiver, listening for
 * connectivity changes and the WLAN availability action. A repeated register or unregister call
 * does nothing while already in that state.
 */
package com.ralveria.c.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkChangeMonitor {

	private static NetworkChangeMonitor instance = null;
	private NetworkBroadcastReceiver receiver = null;
	
	public static NetworkChangeMonitor getInstance() {
		if ( instance == null ) {
			instance = new NetworkChangeMonitor();
		}
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	private void registerReceiver(Context context) {
		if ( receiver == null ) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("android.net.wifi.WLAN_NW_AVAILABLE");
			receiver = new NetworkBroadcastReceiver();
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Android expects the same context that registered the receiver; clearing the field lets a
	 * later register attach a new receiver.
	 */
	private void unregisterReceiver(Context context) {
		if ( receiver != null ) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void register(Context context) {
		registerReceiver(context);
	}
		
	public void unregister(Context context) {
		unregisterReceiver(context);
	}

}
