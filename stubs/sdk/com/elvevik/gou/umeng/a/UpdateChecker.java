/*
 * check POSTs a url-encoded form to server + "/update" and parses the whole body as one JSON
 * object into UpdateInfo. Every failure, including a status other than 200, gives null; IO and
 * JSON errors are logged.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;

import com.elvevik.gou.appinfo.AppInfo;
import com.elvevik.gou.umeng.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the update SDK's check: posts the app's key, channel, package and version code to
 * the update endpoint of the server named by the system property "standin.server".
 */
public class UpdateChecker {
    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /** The server's answer, or null when it can't tell (no server, no answer, or a bad one). */
    public UpdateInfo check() {
        String server = System.getProperty("standin.server");
        if (server == null) {
            return null;
        }
        try {
            String form = "appkey=" + URLEncoder.encode(AppInfo.getAppKey(), "UTF-8")
                    + "&channel=" + URLEncoder.encode(UpdateUtils.getChannel(context), "UTF-8")
                    + "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&version_code=" + URLEncoder.encode(UpdateUtils.getAppVersion(context), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/update").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new UpdateInfo(new JSONObject(body.toString("UTF-8")));
        } catch (IOException e) {
            Log.error("update", "update check failed", e);
        } catch (JSONException e) {
            Log.error("update", "bad update answer", e);
        }
        return null;
    }
}
