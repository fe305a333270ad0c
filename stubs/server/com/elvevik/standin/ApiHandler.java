package com.elvevik.standin;

import android.util.Base64;

import com.elvevik.fenvolin.util.SafeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server: the API behind router.do: edata (the encrypted, gzipped {"header",
 * "body"} JSON, or the plain JSON when encryType is 0) and keyid in, encryStatus and gzipType
 * headers and the JSON out.
 */
class ApiHandler implements HttpHandler {

    private final StandInServer server;

    ApiHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = StandInServer.parseForm(exchange.getRequestURI().getRawQuery()).get("rmethod");
        Map<String, String> form = StandInServer.parseForm(new String(StandInServer.readBody(exchange), "UTF-8"));
        boolean encrypted = "1".equals(exchange.getRequestHeaders().getFirst("encryType"));
        JSONObject request;
        try {
            String edata = form.get("edata");
            if (encrypted) {
                if (!isKnownKey(form.get("keyid"))) {
                    throw new IllegalArgumentException("unknown key id " + form.get("keyid"));
                }
                edata = new String(gunzip(SafeUtil.decrypt(Base64.decode(edata, Base64.NO_WRAP), form.get("keyid"))), "UTF-8");
            }
            request = new JSONObject(edata);
        } catch (Exception e) {
            exchange.getResponseHeaders().set("encryStatus", "-1");
            StandInServer.reply(exchange, 200, "text/plain", "{}".getBytes("UTF-8"));
            return;
        }
        byte[] body;
        try {
            Integer failure = server.failures.remove(method);
            if (failure == null) {
                body = answer(method, request.getJSONObject("body")).toString().getBytes("UTF-8");
            } else if (failure == 0) {
                body = "stand-in failure".getBytes("UTF-8");
            } else {
                body = status(failure, "stand-in failure").toString().getBytes("UTF-8");
            }
            if (encrypted) {
                body = SafeUtil.encrypt(gzip(body)).getBytes("UTF-8");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("encryStatus", encrypted ? "1" : "0");
        exchange.getResponseHeaders().set("gzipType", encrypted ? "1" : "0");
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    private JSONObject answer(String method, JSONObject params) throws Exception {
        JSONObject data = server.data;
        if ("wd_vdianLife_getconfig".equals(method)) {
            JSONObject systemParam = new JSONObject();
            if (params.optString("guid").length() == 0) {
                systemParam.put("guid", UUID.randomUUID().toString());
            }
            systemParam.put("downloadUrl", data.getJSONObject("config").getString("downloadUrl"));
            return ok(new JSONObject().put("systemParam", systemParam));
        } else if ("wd_vdianLife_cate_getList".equals(method)) {
            return ok(data.getJSONArray("categories"));
        } else if ("wd_vdianLife_feed_getList".equals(method)) {
            return ok(feed(params));
        } else if ("appserver_searchCategoryItems".equals(method)) {
            return ok(search(params));
        } else if ("wd_vdianLife_addressBook_upload".equals(method)) {
            server.addressBooks.add(params);
            return ok(new JSONObject());
        }
        return new JSONObject().put("code", 404).put("message", "unknown method " + method);
    }

    /**
     * Items of the liveid ("0": all), newest first: those newer than maxTime when it is set, else a
     * page older than minTime. isEnd is 1 once no item older than the client's oldest remains.
     */
    private JSONObject feed(JSONObject params) throws Exception {
        String liveId = params.optString("liveid", "0");
        long maxTime = params.optLong("maxTime");
        long minTime = params.optLong("minTime");
        int pageSize = server.data.getInt("feedPageSize");
        JSONArray all = server.data.getJSONArray("feed");
        JSONArray items = new JSONArray();
        long oldest = minTime > 0 ? minTime : Long.MAX_VALUE;
        for (int i = 0; i < all.length() && items.length() < pageSize; i++) {
            JSONObject item = all.getJSONObject(i);
            long time = item.getLong("timestamp");
            if (inCategory(liveId, item) && (maxTime > 0 ? time > maxTime : time < oldest)) {
                items.put(item);
            }
        }
        if (maxTime <= 0 && items.length() > 0) {
            oldest = items.getJSONObject(items.length() - 1).getLong("timestamp");
        }
        int isEnd = 1;
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (inCategory(liveId, item) && item.getLong("timestamp") < oldest) {
                isEnd = 0;
            }
        }
        return new JSONObject().put("items", items).put("isEnd", isEnd);
    }

    private static boolean inCategory(String liveId, JSONObject item) throws Exception {
        return "0".equals(liveId) || liveId.equals(item.getString("liveid"));
    }

    private JSONObject search(JSONObject params) throws Exception {
        String category = params.optString("taobao_category_id", "0");
        int page = params.optInt("page", 1);
        int limit = params.optInt("limit", 20);
        JSONArray all = server.data.getJSONArray("search");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if ("0".equals(category) || category.equals(entry.getString("cate"))) {
                matching.add(entry);
            }
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(matching.size(), page * limit); i++) {
            items.put(matching.get(i));
        }
        return new JSONObject().put("items", items);
    }

    private boolean isKnownKey(String keyId) throws Exception {
        JSONArray keyIds = server.data.getJSONArray("keyIds");
        for (int i = 0; i < keyIds.length(); i++) {
            if (keyIds.getString(i).equals(keyId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok(Object result) throws Exception {
        return status(0, "").put("result", result);
    }

    private static JSONObject status(int code, String reason) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("status_code", code).put("status_reason", reason));
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
