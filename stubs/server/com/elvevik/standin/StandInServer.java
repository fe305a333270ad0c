package com.elvevik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, on 127.0.0.1: the API (router.do), the update check
 * (/update), the feedback conversation (/feedback) and the files the data names (/files/). It
 * reads stubs/server/data.json, where "{server}" stands for this server's own address.
 */
public class StandInServer {

    private static StandInServer instance;

    final HttpServer http;
    final File dir;
    final String url;
    public final JSONObject data;
    /** The request bodies of the address-book uploads, in order. */
    public final List<JSONObject> addressBooks = new CopyOnWriteArrayList<JSONObject>();
    /** Method name to the status code its next answer fails with; 0: a body that is not JSON. */
    final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();

    private StandInServer(int port) throws Exception {
        dir = new File(System.getProperty("standin.dir", "stubs/server"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8");
        data = new JSONObject(text.replace("{server}", url));
        http.createContext("/proxy/router.do", new ApiHandler(this));
        http.createContext("/files/", new FileHandler(this));
        http.createContext("/update", new UpdateCheckHandler(this));
        http.createContext("/feedback", new FeedbackHandler());
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server once per class loader; port 0 takes a free port. */
    public static synchronized StandInServer start(int port) throws Exception {
        if (instance == null) {
            instance = new StandInServer(port);
        }
        return instance;
    }

    /** The next call of the API method fails with this status code (0: a body that is not JSON). */
    public void failNext(String method, int statusCode) {
        failures.put(method, statusCode);
    }

    public String url() {
        return url;
    }

    /** The value for ApiConfig.baseUrl (system property friends.api). */
    public String apiUrl() {
        return url + "/proxy/router.do?rmethod=";
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        return readAll(exchange.getRequestBody());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields (a=1&b=2) of a body or query string. */
    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text != null && text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void replyJson(HttpExchange exchange, JSONObject json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.url());
    }
}
