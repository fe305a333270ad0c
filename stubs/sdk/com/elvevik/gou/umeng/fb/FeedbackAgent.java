package com.elvevik.gou.umeng.fb;

import android.content.Context;

import com.elvevik.gou.umeng.fb.d.Conversation;
import com.elvevik.gou.umeng.fb.d.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the feedback SDK's entry point: hands out the conversation and keeps the user info
 * (the contact map) on the device, in SharedPreferences as JSON, from where each conversation sync
 * sends it.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The conversation, as stored on the device. */
    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** The stored user info, or null when none was stored. */
    public UserInfo getUserInfo() {
        String text = context.getSharedPreferences("fb_standin", Context.MODE_PRIVATE).getString("user_info", null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map contact = new HashMap();
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                contact.put(key, json.getString(key));
            }
            UserInfo info = new UserInfo();
            info.setContact(contact);
            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setUserInfo(UserInfo info) {
        context.getSharedPreferences("fb_standin", Context.MODE_PRIVATE).edit()
                .putString("user_info", new JSONObject(info.getContact()).toString()).commit();
    }
}
