package com.ralveria.cloudgameclient.player;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The input tests' peer for the player (map/player.md §7): answers the play URL with its own address, takes the TCP
 * session, sends the packets a test gives it and keeps the input packets (type 4) the player sends, as text:
 * "key action player code", "pad player lx ly rx ry lt rt", "mouse action code x y", "cursor x y".
 */
class GamePeer {
	final List<String> input = Collections.synchronizedList(new ArrayList<String>());
	private final ServerSocket game = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
	private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	private volatile OutputStream out;

	GamePeer() throws IOException {
		GamePadManager.getInstance(RuntimeEnvironment.getApplication()).reset(); // a process-wide registry: no pads of earlier tests
		final byte[] play = ("{\"status\":0,\"result\":{\"ip\":\"127.0.0.1\",\"port\":" + game.getLocalPort()
				+ ",\"sessionId\":\"1\"}}").getBytes("UTF-8");
		http.createContext("/play", ex -> {
			ex.sendResponseHeaders(200, play.length);
			ex.getResponseBody().write(play);
			ex.close();
		});
		http.start();
		new Thread(this::serve).start();
	}

	/** The intent GameClient.playGame builds for the player (decodeType 0: the native decoder's stand-in). */
	Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), PlayerActivitySW.class)
				.putExtra("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/play?id=1")
				.putExtra("time", 3600).putExtra("tips", new String[] {"tip"}).putExtra("decodeType", 0);
	}

	/** Sends a packet of this type with the body's bytes (little-endian). */
	void send(int type, ByteBuffer body) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(6 + body.position()).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(2 + body.position()).put((byte) 1).put((byte) type).put(body.array(), 0, body.position());
		out.write(b.array());
	}

	/** Ends the session as the game server would, by closing it. */
	void close() throws IOException {
		game.close();
		if (out != null) out.close();
	}

	private void serve() {
		try (Socket s = game.accept()) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			while (true) {
				byte[] p = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(p);
				if (p[1] != 4) continue;
				ByteBuffer b = ByteBuffer.wrap(p, 3, p.length - 3).order(ByteOrder.LITTLE_ENDIAN);
				if (p.length == 11) input.add("key " + p[2] + " " + b.getInt() + " " + b.getInt());
				if (p.length == 17) input.add("pad " + b.getInt() + " " + b.getShort() + " " + b.getShort() + " "
						+ b.getShort() + " " + b.getShort() + " " + (b.get() & 255) + " " + (b.get() & 255));
				if (p.length == 19 && b.getInt() == 0) input.add("mouse " + p[2] + " " + b.getInt() + " " + b.getInt() + " " + b.getInt());
				if (p.length == 15 && b.getInt() == 0) input.add("cursor " + b.getInt() + " " + b.getInt());
			}
		} catch (IOException e) {
			// the session has ended
		} finally {
			http.stop(0);
		}
	}
}
