/*
 * Holds process-wide update settings in static fields, caches the channel and app version from
 * DeviceInfo on first request, and keeps the ignored version in private shared preferences.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvevik.gou.umeng.common.DeviceInfo;

public class UpdateUtils {
    private static String channel;
    private static String appVersion;
    /**
     * Defaults: automatic updates, the dialog and wifi-only are on, and delta updates are off.
     */
    private static boolean autoUpdate = true;
    private static boolean showDialog = true;
    private static boolean deltaEnabled = false;
    private static boolean wifiOnly = true;

	public static String getChannel(Context context){
        // Cached after the first call; a null result is queried again the next time.
        if(channel != null) return channel;
        channel = DeviceInfo.getChannel(context);
		return channel;
	}
	
	public static void setIgnoredVersion(Context context, String version) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ignore", version);
        // commit writes synchronously, so the stored version can be read as soon as this returns.
        editor.commit();
    }

    public static void setAutoUpdate(boolean flag) {
        autoUpdate = flag;
    }

    public static boolean isAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Same caching as getChannel.
     */
    public static String getAppVersion(Context context){
        if(appVersion != null) return appVersion;
        appVersion = DeviceInfo.getAppVersion(context);
        return appVersion;
    }

    public static void setDeltaEnabled(boolean flag) {
        deltaEnabled = flag;
    }

    public static boolean isShowDialog() {
        return showDialog;
    }

    public static String getIgnoredVersion(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
        String ignoreVersion = sharedPreferences.getString("ignore", "");
        // A missing entry reads as the empty default and, like a stored empty string, is returned
        // as null.
        if ("".equals(ignoreVersion)) ignoreVersion = null;
        return ignoreVersion;
    }

    public static boolean isDeltaEnabled() {
        return deltaEnabled;
    }

    public static boolean isWifiOnly() {
        return wifiOnly;
    }

    public static void setWifiOnly(boolean flag) {
        wifiOnly = flag;
    }
}
