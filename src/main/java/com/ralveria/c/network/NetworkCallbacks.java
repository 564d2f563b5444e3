/*
 * Callback interfaces and the connection-state enum shared by the network classes; NetworkMarker
 * declares no methods.
 */
package com.ralveria.c.network;

public class NetworkCallbacks {
	
	public interface NetworkMarker{}

	public interface NetworkStateListener {
		public void onNetworkStateChanged();
	}
	
	public interface WifiAvailableListener {
		public void onWifiAvailable();
	}
	
	public enum ConnectionType {
		TYPE_CABLE_CONNECTING,
		TYPE_CABLE_CONNECT,
		TYPE_WIFI_CONNECT,
		TYPE_UNCONNECT;
	}
	

}
