/*
 * Missing keys give false, null, an empty log or size 0 instead of throwing.
 */
package com.elvevik.gou.umeng.a;

import org.json.JSONObject;

/**
 * Stand-in for the update SDK's check answer, read from the update server's JSON: whether there
 * is a newer version, and its name, notes, package url, md5 and size (bytes). patchUrl is a delta
 * package, when the server offers one.
 */
public class UpdateInfo {
    public final boolean hasUpdate;
    public final String version;
    public final String updateLog;
    public final String path;
    public final String md5;
    public final long size;
    public final String patchUrl;

    UpdateInfo(JSONObject json) {
        hasUpdate = json.optBoolean("update");
        version = json.optString("version", null);
        updateLog = json.optString("log", "");
        path = json.optString("url", null);
        md5 = json.optString("md5", null);
        size = json.optLong("size");
        patchUrl = json.optString("patch_url", null);
    }
}
