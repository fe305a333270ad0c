package com.elvevik.gou.umeng.fb.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the feedback SDK's conversation: the replies kept on the device (SharedPreferences,
 * as JSON) and their sync with the feedback endpoint of the stand-in server.
 */
public class Conversation {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List replies = new ArrayList();

    public Conversation(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    /** The replies, oldest first. */
    public List getReplyList() {
        return replies;
    }

    /** Adds the user's reply, unsent until the next sync. */
    public void addUserReply(String text) {
        load();
        replies.add(new Reply(UUID.randomUUID().toString(), text, new Date(), false));
        save();
    }

    /**
     * Sends the unsent replies and fetches the developers' new ones on a thread of its own, then
     * keeps both and tells the listener on the main thread. A failed sync (standin.server unset or
     * unreachable) keeps nothing and tells the listener of empty lists; the unsent replies wait.
     */
    public void sync(final SyncListener listener) {
        load();
        final String server = System.getProperty("standin.server");
        final List unsent = new ArrayList();
        int known = 0;
        for (int i = 0; i < replies.size(); i++) {
            Reply reply = (Reply) replies.get(i);
            if (reply instanceof DevReply) {
                known++;
            } else if (!reply.sent) {
                unsent.add(reply);
            }
        }
        if (server == null) {
            // Offline: fails at once.
            deliver(listener, unsent, null);
            return;
        }
        final String device = device();
        final String contact = prefs().getString("user_info", "{}");
        final int knownCount = known;
        new Thread(new Runnable() {
            public void run() {
                List fetched = null;
                try {
                    fetched = exchange(server, device, contact, unsent, knownCount);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                deliver(listener, unsent, fetched);
            }
        }).start();
    }

    private void deliver(final SyncListener listener, final List unsent, final List fetched) {
        mainHandler.post(new Runnable() {
            public void run() {
                merge(listener, unsent, fetched);
            }
        });
    }

    private void merge(SyncListener listener, List unsent, List fetched) {
        List sent = new ArrayList();
        List added = new ArrayList();
        if (fetched != null) {
            // Reloaded: another conversation object may have stored replies meanwhile.
            load();
            for (int i = 0; i < unsent.size(); i++) {
                Reply reply = find(((Reply) unsent.get(i)).id);
                if (reply != null) {
                    reply.sent = true;
                    sent.add(reply);
                }
            }
            for (int i = 0; i < fetched.size(); i++) {
                DevReply reply = (DevReply) fetched.get(i);
                if (find(reply.id) == null) {
                    replies.add(reply);
                    added.add(reply);
                }
            }
            Collections.sort(replies, new Comparator() {
                public int compare(Object left, Object right) {
                    return ((Reply) left).date.compareTo(((Reply) right).date);
                }
            });
            save();
        }
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(added);
    }

    private Reply find(String id) {
        for (int i = 0; i < replies.size(); i++) {
            if (((Reply) replies.get(i)).id.equals(id)) {
                return (Reply) replies.get(i);
            }
        }
        return null;
    }

    /**
     * POSTs device, contact (the user info, as JSON), known (developer replies held) and replies to
     * {server}/feedback.
     */
    private static List exchange(String server, String device, String contact, List unsent, int known) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < unsent.size(); i++) {
            Reply reply = (Reply) unsent.get(i);
            out.put(json(reply));
        }
        String body = "device=" + URLEncoder.encode(device, "UTF-8") + "&contact=" + URLEncoder.encode(contact, "UTF-8")
                + "&known=" + known + "&replies=" + URLEncoder.encode(out.toString(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/feedback").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            JSONArray array = new JSONObject(buffer.toString("UTF-8")).getJSONArray("replies");
            List fetched = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                fetched.add(new DevReply(json.getString("id"), json.getString("text"), new Date(json.getLong("time"))));
            }
            return fetched;
        } finally {
            connection.disconnect();
        }
    }

    /** A reply as the server and the stored list both hold it. */
    private static JSONObject json(Reply reply) throws JSONException {
        return new JSONObject().put("id", reply.id).put("text", reply.text).put("time", reply.date.getTime());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("fb_standin", Context.MODE_PRIVATE);
    }

    /** This device's id on the feedback server, made once and stored. */
    private String device() {
        String device = prefs().getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            prefs().edit().putString("device", device).commit();
        }
        return device;
    }

    private void load() {
        replies = new ArrayList();
        try {
            JSONArray array = new JSONArray(prefs().getString("replies", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Date date = new Date(json.getLong("time"));
                if (json.getBoolean("dev")) {
                    replies.add(new DevReply(json.getString("id"), json.getString("text"), date));
                } else {
                    replies.add(new Reply(json.getString("id"), json.getString("text"), date, json.getBoolean("sent")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < replies.size(); i++) {
                Reply reply = (Reply) replies.get(i);
                array.put(json(reply).put("dev", reply instanceof DevReply).put("sent", reply.sent));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        prefs().edit().putString("replies", array.toString()).commit();
    }
}
