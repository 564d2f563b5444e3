package com.ralveria.cloudgameclient.joystick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the phone-helper link up: once started it checks every 5 seconds and has TcpClient
 * connect again when the link has dropped.
 */
public class ConnectionMonitor {
	private static final long CHECK_INTERVAL_MS = 5000;
	private static ConnectionMonitor instance;

	private Timer timer;

	private ConnectionMonitor() {
	}

	public static synchronized ConnectionMonitor getInstance() {
		if (instance == null)
			instance = new ConnectionMonitor();
		return instance;
	}

	/**
	 * ClientListener declares no callbacks, so nothing is reported to it.
	 */
	public synchronized void start(ClientListener listener) {
		// A second start is ignored while the timer runs; the listener is not kept.
		if (timer != null)
			return;
		// A daemon timer does not keep the process alive.
		timer = new Timer("ConnectionMonitor", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// reconnect does nothing while the read thread is alive or after disconnect, so
				// most ticks do nothing.
				TcpClient.getInstance().reconnect();
			}
		}, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
	}
}
