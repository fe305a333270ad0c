package com.elvevik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in server: the feedback server, with the conversations and contacts, one per
 * device, in memory. POST /feedback (device; contact, the user info as JSON; known, how many
 * developer replies the device holds; replies, the user's new replies as a JSON array of id, text,
 * time) keeps the contact and each user reply once and answers {"replies": [...]}, the developer
 * replies after the first known. /feedback/dev is the developers' side: POST device and text adds
 * a developer reply; it and GET ?device= answer the device's whole conversation and its contact.
 */
class FeedbackHandler implements HttpHandler {

    private final Map<String, List<JSONObject>> conversations = new HashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> contacts = new HashMap<String, JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean dev = exchange.getRequestURI().getPath().equals("/feedback/dev");
        Map<String, String> form = StandInServer.parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(StandInServer.parseForm(new String(StandInServer.readBody(exchange), "UTF-8")));
        JSONArray answer = new JSONArray();
        JSONObject contact = null;
        try {
            synchronized (conversations) {
                List<JSONObject> conversation = conversations.get(form.get("device"));
                if (conversation == null) {
                    conversation = new ArrayList<JSONObject>();
                    conversations.put(form.get("device"), conversation);
                }
                if (dev) {
                    if (form.containsKey("text")) {
                        conversation.add(new JSONObject().put("id", UUID.randomUUID().toString()).put("dev", true)
                                .put("text", form.get("text")).put("time", System.currentTimeMillis()));
                    }
                    for (JSONObject reply : conversation) {
                        answer.put(reply);
                    }
                    contact = contacts.get(form.get("device"));
                } else {
                    if (form.containsKey("contact")) {
                        contacts.put(form.get("device"), new JSONObject(form.get("contact")));
                    }
                    JSONArray replies = new JSONArray(form.containsKey("replies") ? form.get("replies") : "[]");
                    for (int i = 0; i < replies.length(); i++) {
                        JSONObject reply = replies.getJSONObject(i);
                        if (!holds(conversation, reply.getString("id"))) {
                            conversation.add(reply.put("dev", false));
                        }
                    }
                    int skip = form.containsKey("known") ? Integer.parseInt(form.get("known")) : 0;
                    for (JSONObject reply : conversation) {
                        if (reply.getBoolean("dev")) {
                            if (skip > 0) {
                                skip--;
                            } else {
                                answer.put(reply);
                            }
                        }
                    }
                }
            }
            StandInServer.replyJson(exchange, new JSONObject().put("replies", answer).putOpt("contact", contact));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean holds(List<JSONObject> conversation, String id) {
        for (JSONObject reply : conversation) {
            if (id.equals(reply.optString("id"))) {
                return true;
            }
        }
        return false;
    }
}
