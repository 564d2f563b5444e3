/*
 * Receives connectivity and WLAN-availability broadcasts and forwards them to the listeners of the
 * NetworkMonitor returned by AppInitializer.getNetworkClient(). The WLAN action goes straight to
 * the wifi listener. A connectivity broadcast reaches the state listener only when its network
 * info agrees with the monitor's current connection type.
 */
package com.ralveria.c.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralveria.c.network.NetworkCallbacks.ConnectionType;
import com.ralveria.util.LogUtils;
import com.ralveria.init.AppInitializer;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

	private String tag = "xlh*NetworkBroadcast";

	/**
	 * True only in three cases: a CONNECTED wifi broadcast while the type is TYPE_WIFI_CONNECT, a
	 * CONNECTED ethernet broadcast while it is TYPE_CABLE_CONNECT, or a fully DISCONNECTED
	 * broadcast with no other-network extra while it is TYPE_UNCONNECT; TYPE_CABLE_CONNECTING
	 * never matches.
	 */
	private boolean isConnectionMatch(ConnectionType type, Intent intent) {
		boolean result = false;
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if ( info == null ) {
			return result;
		}
		if ( info.getState() == NetworkInfo.State.CONNECTED ) {
			if ( info.getType() == ConnectivityManager.TYPE_WIFI && type == ConnectionType.TYPE_WIFI_CONNECT
					|| info.getType() == ConnectivityManager.TYPE_ETHERNET && type == ConnectionType.TYPE_CABLE_CONNECT ) {
				result = true;
			}
		} else if ( info.getState() == NetworkInfo.State.DISCONNECTED ) {
			if ( type == ConnectionType.TYPE_UNCONNECT ) {
				if ( info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
						&& !intent.hasExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO)) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.info(tag, "onReceive action=" + intent.getAction());
		if ( intent != null ) {
			NetworkMonitor network = AppInitializer.getNetworkClient();
			if ( "android.net.wifi.WLAN_NW_AVAILABLE".equals(intent.getAction())) {
				network.wifiListener.onWifiAvailable();
			} else if ( network != null && network.stateListener != null
					&& isConnectionMatch(network.getConnectionType(), intent)
					&& network.stateListener != null ) {
				network.stateListener.onNetworkStateChanged();
			}
		}
	}

}
