package com.ralveria.cloudgameclient.joystick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.ralveria.cloudgameclient.util.DebugLog;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageType;

/**
 * The TV's end of the phone-helper link: connects to the helper port, reads the helper's messages
 * on a thread of its own and posts each as a PrioritizedPair under MSG_MANAGER_SOCKET.
 * Wire format: UTF-8 text, one message per line: the priority, one space, the payload.
 *   0 <helper ip>                                              a helper joined
 *   1 inputType&action&keycode&deviceId[&absX&absY&stickSide]  a key or a stick
 *   2 <helper ip>                                              a helper left
 */
public class TcpClient {
	private static final int CONNECT_TIMEOUT_MS = 3000;
	private static TcpClient instance;

	private String logTag = "app*TcpClient";
	private String host;
	private int port;
	/**
	 * Set by connect and cleared by disconnect; reconnect acts only while this is true.
	 */
	private boolean active = false;
	private Socket socket;
	private Thread readThread;

	private TcpClient() {
	}

	public static synchronized TcpClient getInstance() {
		if (instance == null)
			instance = new TcpClient();
		return instance;
	}

	public synchronized void connect(String host, int port) {
		this.host = host;
		this.port = port;
		active = true;
		reconnect();
	}

	/**
	 * Opens the link again to the last address if it has dropped; does nothing once disconnected.
	 */
	public synchronized void reconnect() {
		// A live read thread means the link is up or still connecting.
		if (!active || (readThread != null && readThread.isAlive()))
			return;
		// A fresh socket each time, because a closed Socket cannot connect again.
		final Socket s = new Socket();
		socket = s;
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Connecting happens on the new thread, so reconnect returns at once while holding
				// the lock.
				read(s);
			}
		}, "TcpClient");
		readThread.start();
	}

	public synchronized void disconnect() {
		active = false;
		// Closing the socket makes the blocked readLine throw, which ends the read thread.
		close(socket);
	}

	private void read(Socket s) {
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			DebugLog.logTagged(logTag, "connected " + host + ":" + port);
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int space = line.indexOf(' ');
				// Lines with no space, or with a space first, are skipped. "1 a&b" gives priority
				// 1 and payload "a&b".
				if (space <= 0)
					continue;
				try {
					int priority = Integer.parseInt(line.substring(0, space));
					// Everything after the first space is the payload, including any further
					// spaces.
					MessageCenter.post(new PrioritizedPair(MessageType.MSG_MANAGER_SOCKET, line.substring(space + 1), priority));
				} catch (NumberFormatException e) {
					DebugLog.logTagged(logTag, "bad message " + line);
				}
			}
		} catch (IOException e) {
			DebugLog.logTagged(logTag, "link closed " + e);
		}
		// Reached on both end of stream and error. The thread then ends, and the monitor's next
		// tick opens a new link.
		close(s);
	}

	private static void close(Socket s) {
		if (s == null)
			return;
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
