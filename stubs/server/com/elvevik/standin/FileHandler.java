package com.elvevik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Part of the stand-in server: serves stubs/server/files, the images, pages and APK that data.json
 * names.
 */
public class FileHandler implements HttpHandler {

    private static final Map<String, Integer> requests = new HashMap<String, Integer>();

    /** When set, every file request waits for it before it is answered, for the tests. */
    public static volatile CountDownLatch hold;

    private final StandInServer server;

    FileHandler(StandInServer server) {
        this.server = server;
    }

    /** How often a path (with its query) was asked for, for the tests. */
    public static synchronized int requests(String pathAndQuery) {
        Integer n = requests.get(pathAndQuery);
        return n == null ? 0 : n;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        synchronized (FileHandler.class) {
            requests.put(uri, requests(uri) + 1);
        }
        CountDownLatch gate = hold;
        if (gate != null) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(server.dir, "files"), name);
        if (!file.isFile()) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/vnd.android.package-archive";
        StandInServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
