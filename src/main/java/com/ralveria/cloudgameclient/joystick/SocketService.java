/*
 * An unbound service. On creation it takes the device's local IP as the server address, connects
 * the TCP client to port 8881 there and starts the connection monitor. If no IP is found, it shows
 * a toast asking the user to check network settings and stops itself. Destroying it disconnects
 * the client.
 */
package com.ralveria.cloudgameclient.joystick;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ralveria.cloudgameclient.net.NetworkUtil;
import com.ralveria.cloudgameclient.util.DebugLog;

public class SocketService extends Service {



	private String logTag="app*SocketService";

	private TcpClient tcpClient;
	private ConnectionMonitor connectionMonitor;
	private ClientListener listener=new ClientListener() {};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String localIp= NetworkUtil.getLocalIp();
		DebugLog.logTagged(logTag, "onCreate ip=" + localIp);
		if(localIp==null||"".equals(localIp)) {
			Toast.makeText(getApplicationContext(),"请检查网络设置",Toast.LENGTH_LONG).show();
			stopSelf();
			// Returning here leaves tcpClient null, which onDestroy checks for.
			return;
		}
		AppConfig.serverIp=localIp;
		tcpClient = TcpClient.getInstance();
		tcpClient.connect(AppConfig.serverIp, 8881);
		connectionMonitor = ConnectionMonitor.getInstance();

		connectionMonitor.start(listener);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tcpClient != null)
			tcpClient.disconnect();
		DebugLog.logTagged(logTag, "onDestroy");
	}
}
