/*
 * Runs ServerPicker against a local HTTP server whose three paths answer after different delays.
 * It checks that the picker reports the servers fastest first, stores each measured time on its
 * entry, and calls its listener again when the same picker runs twice. Each UpdateInfo serves as a
 * server entry, with updateNote as its name and filePath as its URL. Results arrive on another
 * thread, so each test waits up to 10 s on a CountDownLatch.
 */
package com.ralveria.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralveria.c.data.UpdateModels;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {

    /** Answers "ok" after the given delay. */
    private static HttpHandler replyAfter(final long millis) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                }
                // The length 2 matches the two bytes of ok, and close ends the exchange so the
                // client's read completes.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("ok".getBytes());
                exchange.close();
            }
        };
    }

    private static UpdateModels.UpdateInfo server(String name, String url) {
        UpdateModels.UpdateInfo info = new UpdateModels.UpdateInfo();
        info.updateNote = name;
        info.filePath = url;
        return info;
    }

    @Test
    public void measuresEachServerAndSortsFastestFirst() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/slow", replyAfter(600));
        http.createContext("/mid", replyAfter(250));
        http.createContext("/fast", replyAfter(0));
        // A cached pool lets the delayed handlers run at the same time; HttpServer's default
        // executor would handle them one after another, so the slow reply would hold up the
        // others.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        ArrayList<UpdateModels.UpdateInfo> servers = new ArrayList<>();
        // Added out of speed order, so the sort alone must produce fast, mid, slow.
        servers.add(server("slow", base + "/slow"));
        servers.add(server("fast", base + "/fast"));
        servers.add(server("mid", base + "/mid"));

        final CountDownLatch done = new CountDownLatch(1);
        final ArrayList<String> order = new ArrayList<>();
        new ServerPicker().setResultListener(new ServerPicker.ServerCallback() {
            @Override
            public void onSorted(ArrayList<UpdateModels.UpdateInfo> sorted) {
                for (UpdateModels.UpdateInfo info : sorted) {
                    order.add(info.updateNote);
                }
                done.countDown();
            }
        }).startTest(servers);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        http.stop(0);
        assertEquals("[fast, mid, slow]", order.toString());
        // The slow entry, third in the list, must carry at least its 600 ms delay in forceFlag.
        assertTrue(servers.get(2).forceFlag >= 600);
    }

    @Test
    public void samePickerCallsBackOnEachRun() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/fast", replyAfter(0));
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // The latch sits in an array so the anonymous listener sees the new latch made for the
        // second run.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        ServerPicker picker = new ServerPicker().setResultListener(new ServerPicker.ServerCallback() {
            @Override
            public void onSorted(ArrayList<UpdateModels.UpdateInfo> sorted) {
                done[0].countDown();
            }
        });
        ArrayList<UpdateModels.UpdateInfo> servers = new ArrayList<>();
        servers.add(server("a", base + "/fast"));
        servers.add(server("b", base + "/fast"));
        picker.startTest(servers);
        assertTrue(done[0].await(10, TimeUnit.SECONDS));

        // A counted-down latch would pass the wait at once, so the second run needs a new one.
        done[0] = new CountDownLatch(1);
        picker.startTest(servers);
        assertTrue(done[0].await(10, TimeUnit.SECONDS));
        http.stop(0);
    }
}
