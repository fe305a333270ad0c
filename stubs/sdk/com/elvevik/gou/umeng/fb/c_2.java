package com.elvevik.gou.umeng.fb;

import android.content.Context;

import com.elvevik.gou.umeng.fb.d.a;
import com.elvevik.gou.umeng.fb.d.k;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the feedback SDK's entry point: hands out the conversation and keeps the user info
 * (the contact map) on the device, in SharedPreferences as JSON, from where each conversation sync
 * sends it.
 */
public class c_2 {
    private final Context context;

    public c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The conversation, as stored on the device. */
    public a b() {
        return new a(context);
    }

    /** The stored user info, or null when none was stored. */
    public k c() {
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
            k info = new k();
            info.a(contact);
            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void a(k info) {
        context.getSharedPreferences("fb_standin", Context.MODE_PRIVATE).edit()
                .putString("user_info", new JSONObject(info.a()).toString()).commit();
    }
}
