/*
 * Wires a NetworkMonitor to the app's message bus. start must run first: it creates the monitor,
 * installs both listeners on it and registers the shared broadcast receiver, and until then the
 * monitor field read by getMonitor, isConnected and the listeners is null. A state change is
 * mapped to a NetworkEvent type and posted twice, as STATE_CHANGED then STATE_UPDATE. Wifi
 * availability posts WLAN_NETWORK_AVAILABLE with no type.
 */
package com.ralveria.c.network;

import android.content.Context;

import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.event.NetworkEvent;
import com.ralveria.c.network.NetworkCallbacks.ConnectionType;
import com.ralveria.util.LogUtils;

public class NetworkManager{

	private Context context;
	private NetworkMonitor connectionMonitor;
	private String tag="xlh*NetworkManager";
	private NetworkCallbacks.NetworkStateListener stateListener = new NetworkCallbacks.NetworkStateListener() {
		@Override
		public void onNetworkStateChanged() {
			NetworkEvent.NetworkType state = currentState();
			postStateChanged(state);
			postStateUpdate(state);
		}
	};
	private NetworkCallbacks.WifiAvailableListener wifiListener = new NetworkCallbacks.WifiAvailableListener() {
		@Override
		public void onWifiAvailable() {
			// Here this is the anonymous listener, so the event's source is the listener object
			// rather than the manager.
			MessageCenter.post(new NetworkEvent(MessageType.WLAN_NETWORK_AVAILABLE, this, null));
		}

	};

	public NetworkManager() {
	}

	private void postStateUpdate(NetworkEvent.NetworkType state) {
		MessageCenter.post(new NetworkEvent(MessageType.NETWORK_STATE_UPDATE, this, state));
	}

	private void postStateChanged(NetworkEvent.NetworkType state) {
		LogUtils.info(tag, "performNetworkStateChanged id=" + state);
		MessageCenter.post(new NetworkEvent(MessageType.NETWORK_STATE_CHANGED, this, state));
	}
	
	/**
	 * Cable counts even while it is still connecting. For wifi the monitor's 0 to 2 signal level
	 * maps up one step, e.g. RSSI -60 gives level 1 and WIFI_2. Anything else stays UNCONNECT.
	 */
	private NetworkEvent.NetworkType currentState() {
		ConnectionType type = this.connectionMonitor.getConnectionType();
		NetworkEvent.NetworkType state = NetworkEvent.NetworkType.UNCONNECT;
		switch ( type ) {
		case TYPE_CABLE_CONNECTING:
		case TYPE_CABLE_CONNECT:
			state = NetworkEvent.NetworkType.CABLE;
			break;
		case TYPE_WIFI_CONNECT:
			int level = this.connectionMonitor.getWifiLevel();
			switch ( level ) {
			case 0:
				state = NetworkEvent.NetworkType.WIFI_1;
				break;
			case 1:
				state = NetworkEvent.NetworkType.WIFI_2;
				break;
			default:
				state = NetworkEvent.NetworkType.WIFI_3;
				break;
			}
			break;
		default:
			break;
		}
		return state;
	}

	public NetworkManager start(Context context) {
		this.context = context;
		connectionMonitor = new NetworkMonitor(context);
		this.connectionMonitor.setStateListener(stateListener);
		this.connectionMonitor.setWifiListener(wifiListener);
		NetworkChangeMonitor.getInstance().register(this.context);
		return this;
	}

	public void stop() {
		NetworkChangeMonitor.getInstance().unregister(this.context);
	}

	public NetworkMonitor getMonitor() {
		return connectionMonitor;
	}

	public boolean isConnected() {
		return connectionMonitor.isNetworkAvailable();
	}

}
