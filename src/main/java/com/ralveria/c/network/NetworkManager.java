package com.ralveria.c.network;

import android.content.Context;

import com.ralveria.core.message.MessageCenter;
import com.ralveria.core.message.MessageType;
import com.ralveria.core.message.event.MessageEvent;
import com.ralveria.c.network.NetworkCallbacks.ConnectionType;
import com.ralveria.util.LogUtils;

/**
 * Owns a NetworkMonitor and republishes its callbacks as MessageCenter events. start must run
 * before stop, getMonitor or isConnected.
 */
public class NetworkManager{

	private Context context;
	private NetworkMonitor connectionMonitor;
	private String tag="xlh*NetworkManager";
	/**
	 * Each state change posts NETWORK_STATE_CHANGED and then NETWORK_STATE_UPDATE, both with the
	 * same state snapshot.
	 */
	private NetworkCallbacks.NetworkStateListener stateListener = new NetworkCallbacks.NetworkStateListener() {
		@Override
		public void onNetworkStateChanged() {
			MessageEvent.NetworkState state = currentState();
			postStateChanged(state);
			postStateUpdate(state);
		}
	};
	private NetworkCallbacks.WifiAvailableListener wifiListener = new NetworkCallbacks.WifiAvailableListener() {
		@Override
		public void onWifiAvailable() {
			MessageCenter.post(new MessageEvent(MessageType.WLAN_NETWORK_AVAILABLE, this, null));
		}

	};

	public NetworkManager() {
	}

	private void postStateUpdate(MessageEvent.NetworkState state) {
		MessageCenter.post(new MessageEvent(MessageType.NETWORK_STATE_UPDATE, this, state));
	}

	private void postStateChanged(MessageEvent.NetworkState state) {
		LogUtils.info(tag, "performNetworkStateChanged id=" + state);
		MessageCenter.post(new MessageEvent(MessageType.NETWORK_STATE_CHANGED, this, state));
	}
	
	/**
	 * Maps the connection type to a message state: connecting or connected cable both count as
	 * CABLE, and Wi-Fi is split by signal level. Any other type is UNCONNECT.
	 */
	private MessageEvent.NetworkState currentState() {
		ConnectionType type = this.connectionMonitor.getConnectionType();
		MessageEvent.NetworkState state = MessageEvent.NetworkState.UNCONNECT;
		switch ( type ) {
		case TYPE_CABLE_CONNECTING:
		case TYPE_CABLE_CONNECT:
			state = MessageEvent.NetworkState.CABLE;
			break;
		case TYPE_WIFI_CONNECT:
			int level = this.connectionMonitor.getWifiLevel();
			// Level 0 maps to WIFI_1, 1 to WIFI_2, and anything else to WIFI_3.
			switch ( level ) {
			case 0:
				state = MessageEvent.NetworkState.WIFI_1;
				break;
			case 1:
				state = MessageEvent.NetworkState.WIFI_2;
				break;
			default:
				state = MessageEvent.NetworkState.WIFI_3;
				break;
			}
			break;
		default:
			break;
		}
		return state;
	}

	/**
	 * Listeners are set before the receiver is registered, so early broadcasts find them in place.
	 */
	public NetworkManager start(Context context) {
		this.context = context;
		connectionMonitor = new NetworkMonitor(context);
		this.connectionMonitor.setStateListener(stateListener);
		this.connectionMonitor.setWifiListener(wifiListener);
		NetworkChangeMonitor.getInstance().register(this.context);
		return this;
	}

	/**
	 * Uses the context stored by start; calling stop before start passes null.
	 */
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
