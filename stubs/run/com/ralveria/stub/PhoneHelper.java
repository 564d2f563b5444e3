// Stands in for the phone helper app's side of the phone link: a TCP listener on the box's port 8881 (all addresses)
// that the TV's joystick.TcpClient connects to, and a phone that joins, presses keys and leaves. It writes TcpClient's
// wire format: one UTF-8 line per message, "<priority> <payload>": "0 <ip>" a helper joined, "1 0&action&keycode&id"
// a key (down, then up), "2 <ip>" a helper left. The phone's ip is the address the box reached it at; id is that ip
// as an int. The TV runner drives it with the steps "phone join", "phone key <keycode>" and "phone leave".
// The port is fixed, so one listener serves the whole JVM (every Robolectric sandbox) and is kept in the system
// properties; a message goes to every box of this process connected (other programs on the machine may run the app).
package com.ralveria.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneHelper {

    public static final int PORT = 8881;
    /** Time between a key's down and up messages, as a finger press takes. */
    static final long PRESS_MS = 100;

    private final List<Socket> boxes;

    @SuppressWarnings("unchecked")
    public PhoneHelper(int port) throws IOException {
        String key = PhoneHelper.class.getName() + "." + port;
        synchronized (System.getProperties()) {
            List<Socket> shared = (List<Socket>) System.getProperties().get(key);
            if (shared == null) {
                List<Socket> list = shared = new CopyOnWriteArrayList<>();
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
                Thread t = new Thread(() -> accept(server, list), "PhoneHelper");
                System.getProperties().put(key, list);
                t.setDaemon(true);
                t.start();
                System.out.println("phone helper on port " + port);
            }
            boxes = shared;
        }
    }

    private static void accept(ServerSocket server, List<Socket> boxes) {
        try {
            while (true) {
                Socket s = server.accept();
                if (!ours(s)) {
                    s.close();
                    continue;
                }
                boxes.add(s);
                System.out.println("phone helper: box connected from " + s.getInetAddress().getHostAddress());
            }
        } catch (IOException e) {
            System.out.println("phone helper stopped: " + e);
        }
    }

    /** True when the box's end of s is a socket of this process (Linux /proc; elsewhere every box is taken). */
    private static boolean ours(Socket s) {
        try {
            String box = String.format(":%04X", s.getPort()), helper = String.format(":%04X", s.getLocalPort());
            Set<String> inodes = new HashSet<>();
            for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
                for (String line : Files.readAllLines(Paths.get(table))) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length > 9 && f[1].endsWith(box) && f[2].endsWith(helper)) inodes.add("socket:[" + f[9] + "]");
                }
            }
            try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
                for (Path fd : fds) {
                    try {
                        if (inodes.contains(Files.readSymbolicLink(fd).toString())) return true;
                    } catch (IOException e) {
                        // closed meanwhile
                    }
                }
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /** Plays one runner step after "phone ": join, key <keycode>, leave. False when it is none of them. */
    public boolean step(String step) throws Exception {
        String[] w = step.trim().split("\\s+");
        if (w[0].equals("join") && w.length == 1) {
            join();
        } else if (w[0].equals("key") && w.length == 2) {
            key(Integer.parseInt(w[1]));
        } else if (w[0].equals("leave") && w.length == 1) {
            leave();
        } else {
            return false;
        }
        return true;
    }

    public void join() {
        send(0, null);
    }

    public void leave() {
        send(2, null);
    }

    /** Presses a key: the down message now, the up message PRESS_MS later. */
    public void key(int keyCode) {
        send(1, "0&0&" + keyCode + "&");
        new Thread(() -> {
            try {
                Thread.sleep(PRESS_MS);
            } catch (InterruptedException e) {
                return;
            }
            send(1, "0&1&" + keyCode + "&");
        }, "PhoneHelper key").start();
    }

    /** Writes the message to each box; a key's payload ends in the phone's id, the others are the phone's ip. */
    private void send(int priority, String keyPrefix) {
        synchronized (boxes) {
            if (boxes.isEmpty()) System.out.println("phone helper: no box connected");
            for (Socket s : boxes) {
                InetAddress phone = s.getLocalAddress();
                String line = priority + " " + (keyPrefix == null ? phone.getHostAddress()
                        : keyPrefix + ByteBuffer.wrap(phone.getAddress()).getInt());
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    System.out.println("phone helper -> " + line);
                } catch (IOException e) {
                    boxes.remove(s);
                    System.out.println("phone helper: box gone (" + e + ")");
                }
            }
        }
    }
}
