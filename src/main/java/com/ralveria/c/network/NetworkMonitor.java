/*
 * Answers connection questions on demand by querying ConnectivityManager and WifiManager on each
 * call; nothing is cached. The two listeners are public fields that the broadcast receiver reads
 * and calls directly.
 */
package com.ralveria.c.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralveria.c.network.NetworkCallbacks.ConnectionType;
import com.ralveria.c.network.NetworkCallbacks.NetworkMarker;
import com.ralveria.c.network.NetworkCallbacks.NetworkStateListener;
import com.ralveria.c.network.NetworkCallbacks.WifiAvailableListener;

public class NetworkMonitor {

	private Context context;
	public NetworkStateListener stateListener = null;
	public WifiAvailableListener wifiListener = null;
	private ConnectivityManager mgr = null;
	private NetworkMarker marker = null;

	private int retryCount = 1;

	private Thread pollThread = null;
	private Thread watchThread = null;
	
	private boolean started = false;

	public NetworkMonitor(Context context) {
		this.context = context;
		this.mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Ethernet wins over wifi: wifi is checked only when ethernet is neither connecting nor
	 * connected, so a device with both reports TYPE_CABLE_CONNECT. A null NetworkInfo for either
	 * type is treated as not connected.
	 */
	public ConnectionType getConnectionType() {
		ConnectionType type = ConnectionType.TYPE_UNCONNECT;
		NetworkInfo ethInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		if ( ethInfo != null ) {
			NetworkInfo.State state = ethInfo.getState();
			if ( state == NetworkInfo.State.CONNECTING ) {
				type = ConnectionType.TYPE_CABLE_CONNECTING;
			} else if ( state == NetworkInfo.State.CONNECTED ) {
				type = ConnectionType.TYPE_CABLE_CONNECT;
			}
		}
		if ( type == ConnectionType.TYPE_UNCONNECT ) {
			NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ( wifiInfo != null ) {
				if ( wifiInfo.getState() == NetworkInfo.State.CONNECTED ) {
					type = ConnectionType.TYPE_WIFI_CONNECT;
				}
			}
		}
		return type;
	}

	public void setStateListener(NetworkStateListener listener) {
		this.stateListener = listener;
	}

	public void setWifiListener(WifiAvailableListener listener) {
		this.wifiListener = listener;
	}

	/**
	 * No active network gives false.
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if ( info == null ) {
			return false;
		}
		return info.isAvailable();
	}

	/**
	 * Returns 0 when wifi is disabled or the connection info is null, otherwise the reported RSSI
	 * in dBm, normally negative.
	 */
	public int getWifiRssi() {
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		int wifiRssi = 0;
		if ( wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if ( wifiInfo == null ) {
				wifiRssi = 0;
			} else {
				wifiRssi = wifiInfo.getRssi();
			}
		}
		return wifiRssi;
	}

	// Signal level from 0 (weak) to 2 (strong), derived from the RSSI
	public int getWifiLevel() {
		int rssi = getWifiRssi();
		// Both bounds are strict, so -50 gives 1 and -70 gives 0; the 0 that getWifiRssi returns
		// for disabled wifi passes this first test and yields 2.
		if ( rssi > -50 ) {
			return 2;
		} else if ( rssi > -70 ) {
			return 1;
		}
		return 0;
	}
}
