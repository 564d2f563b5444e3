// Stands in for the game server: the game's stream that the player opens at the play reply's ip and port (protocol in
// shared/map/player.md §7; all values little-endian, each packet an int length then version 1 and a type byte).
// On 127.0.0.1, a free port. For each TCP session it waits for the start packet (50), then sends the output size
// (0x1e), the mouse config (0x28) and the audio format (0x0a, MP3), and streams numbered video (0x01, a small H.264
// access unit) and audio (0x02) packets, one each per frame, until the player hangs up; each pad button pressed
// (action 8) is answered with a rumble (0x3c) for that player's pad. It prints each packet the player sends, with its
// type and fields (received() gives them back). When the player's UDP receive path is on, the video goes over UDP
// as that path reads it (int length, version, type, int package index, payload; a frame in several datagrams). The
// player binds that UDP port (the game port) on this machine itself and sends its hello there, so this stand-in
// cannot hear the hello: it sees the player's UDP socket in /proc/net/udp(6) instead.
package com.ralveria.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GameServer {
	public static final int FRAME_MS = 100, WIDTH = 1280, HEIGHT = 720, UDP_CHUNK = 1400;

	private final ServerSocket server;
	private volatile List<String> received = new ArrayList<>();
	private volatile boolean overUdp;
	private volatile int sessions;

	public GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread session = new Thread(() -> session(s), "game-session");
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "game-server");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The packets the player sent in the latest session, one line each, as printed. */
	public List<String> received() {
		List<String> r = received;
		synchronized (r) {
			return new ArrayList<>(r);
		}
	}

	/** The number of sessions opened so far. */
	public int sessions() {
		return sessions;
	}

	/** True when the latest session's video goes over UDP. */
	public boolean videoOverUdp() {
		return overUdp;
	}

	void session(Socket s) {
		List<String> received = this.received = new ArrayList<>();
		overUdp = false;
		sessions++;
		try (Socket socket = s) {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			Thread stream = null;
			for (;;) {
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] body = new byte[le(len).getInt()];
				in.readFully(body);
				ByteBuffer b = le(body);
				String line = describe(b);
				System.out.println("game server <- " + line);
				synchronized (received) {
					received.add(line);
				}
				if (body.length >= 2 && body[1] == 50 && stream == null) {
					stream = new Thread(() -> stream(socket, out), "game-stream");
					stream.setDaemon(true);
					stream.start();
				} else if (body.length >= 11 && body[1] == 4 && body[2] == 8) {
					send(out, packet(0x3c, 9).put((byte) 0).putInt(b.getInt(3)).putShort((short) 0x4000).putShort((short) 0x4000));
				}
			}
		} catch (IOException e) {
			System.out.println("game server: session ended (" + e.getClass().getSimpleName() + ")");
		}
	}

	/** The packet's type and fields, as one line. */
	static String describe(ByteBuffer b) {
		int type = b.limit() >= 2 ? b.get(1) : -1;
		if (type == 50) return "start";
		if (type == 20) return "resend";
		if (type != 4 || b.limit() < 3) return "type " + type + " (" + b.limit() + " bytes)";
		int action = b.get(2);
		if ((action == 8 || action == 9 || action == 3 || action == 4) && b.limit() == 11) {
			return "key " + (action > 4 ? "pad " : "keyboard ") + (action == 8 || action == 3 ? "down" : "up")
					+ " player=" + b.getInt(3) + " code=" + b.getInt(7);
		}
		if (action == 10 && b.limit() == 17) {
			return "pad player=" + b.getInt(3) + " lx=" + b.getShort(7) + " ly=" + b.getShort(9) + " rx=" + b.getShort(11)
					+ " ry=" + b.getShort(13) + " lt=" + (b.get(15) & 0xff) + " rt=" + (b.get(16) & 0xff);
		}
		if (action == 7 && b.limit() == 15) return "cursor x=" + b.getInt(7) + " y=" + b.getInt(11);
		if (b.limit() == 19) {
			String[] names = {"exit", "enter", "move"};
			String name = action >= 5 && action <= 7 ? names[action - 5] : action == 12 ? "scroll" : "action " + action;
			return "mouse " + name + " code=" + b.getInt(7) + " x=" + b.getInt(11) + " y=" + b.getInt(15);
		}
		return "input action " + action + " (" + b.limit() + " bytes)";
	}

	void stream(Socket socket, OutputStream out) {
		int port = socket.getLocalPort();
		try (DatagramSocket udp = new DatagramSocket()) {
			send(out, packet(0x1e, 4).putShort((short) WIDTH).putShort((short) HEIGHT));
			send(out, packet(0x28, 6).put((byte) 1).put((byte) 1).putShort((short) WIDTH).putShort((short) HEIGHT));
			// channels, sample rate, bytes a second (not read), bits, block size (PCM bytes of one frame), 0 = MP3
			send(out, packet(0x0a, 16).putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 16)
					.putShort((short) 4608).putShort((short) 0));
			boolean overUdp = false;
			for (int i = 0; i < 50 && !overUdp; i++) { // the player binds it on the size packet: up to 1 s
				Thread.sleep(20);
				overUdp = udpBound(port);
			}
			this.overUdp = overUdp;
			System.out.println("game server: streaming video over " + (overUdp ? "UDP" : "TCP") + " to port " + port);
			long start = System.currentTimeMillis();
			for (int n = 0; !socket.isClosed(); n++) {
				long due = start + (long) n * FRAME_MS, late = System.currentTimeMillis() - due;
				if (late < 0) {
					Thread.sleep(-late);
					late = 0;
				}
				byte[] frame = frame(n);
				if (overUdp) {
					for (int off = 0; off < frame.length; off += UDP_CHUNK) {
						int size = Math.min(UDP_CHUNK, frame.length - off);
						ByteBuffer d = le(new byte[10 + size]).putInt(6 + size).put((byte) 1).put((byte) 1).putInt(n);
						d.put(frame, off, size);
						udp.send(new DatagramPacket(d.array(), d.capacity(), InetAddress.getByName("127.0.0.1"), port));
					}
				} else {
					send(out, packet(0x01, 16 + frame.length).putInt((int) late).putInt(n).putLong(0).put(frame));
				}
				byte[] mp3 = new byte[417];
				mp3[0] = (byte) 0xff;
				mp3[1] = (byte) 0xfb;
				mp3[2] = (byte) 0x90;
				mp3[4] = (byte) n;
				send(out, packet(0x02, 16 + mp3.length).putInt((int) late).putInt(n).putLong(0).put(mp3));
			}
		} catch (IOException | InterruptedException e) {
			// the player hung up
		}
	}

	/** Frame n: an Annex-B access unit, an IDR slice every 30 frames, a P slice otherwise; its number in the data. */
	static byte[] frame(int n) {
		byte[] f = new byte[n % 30 == 0 ? 3000 : 600];
		f[3] = 1;
		f[4] = (byte) (n % 30 == 0 ? 0x65 : 0x41);
		ByteBuffer.wrap(f, 5, 4).putInt(n);
		return f;
	}

	/** True when a UDP socket on this machine is bound to the port (the player's receive path). */
	static boolean udpBound(int port) {
		String hex = String.format(":%04X ", port);
		for (String file : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
			try {
				for (String line : Files.readAllLines(Paths.get(file))) {
					String[] f = line.trim().split("\\s+");
					if (f.length > 1 && (f[1] + " ").endsWith(hex)) return true;
				}
			} catch (IOException e) {
				// no such table here
			}
		}
		return false;
	}

	static ByteBuffer packet(int type, int bodyAfterType) {
		return le(new byte[4 + 2 + bodyAfterType]).putInt(2 + bodyAfterType).put((byte) 1).put((byte) type);
	}

	static void send(OutputStream out, ByteBuffer b) throws IOException {
		synchronized (out) {
			out.write(b.array());
			out.flush();
		}
	}

	static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void stop() throws IOException {
		server.close();
	}
}
