package com.elvevik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in server: the update check (/update): a form with appkey, channel, package and
 * version_code. When the "update" section of data.json has a higher version_code, answers its
 * version, log and url with the md5 and size of the file the url names in stubs/server/files; else
 * {"update": false}.
 */
class UpdateCheckHandler implements HttpHandler {

    private final StandInServer server;

    UpdateCheckHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), "UTF-8"));
        try {
            JSONObject update = server.data.getJSONObject("update");
            JSONObject answer = new JSONObject();
            if (update.getInt("version_code") > Integer.parseInt(form.get("version_code"))) {
                String url = update.getString("url");
                File file = new File(new File(server.dir, "files"), url.substring(url.lastIndexOf('/') + 1));
                byte[] bytes = Files.readAllBytes(file.toPath());
                answer.put("update", true);
                answer.put("version", update.getString("version"));
                answer.put("log", update.getString("log"));
                answer.put("url", url);
                answer.put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
                answer.put("size", bytes.length);
            } else {
                answer.put("update", false);
            }
            StandInServer.replyJson(exchange, answer);
        } catch (JSONException | NoSuchAlgorithmException | NumberFormatException e) {
            StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }
}
