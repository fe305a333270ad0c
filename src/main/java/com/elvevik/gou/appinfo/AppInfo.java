/*
 * Static helpers that report details about the app: a fixed app key, the version code and version
 * name from the package manager, the channel from manifest meta-data, and the package name and app
 * name from a context. Lookups that can fail catch the exception and return a fallback instead of
 * throwing.
 */
package com.elvevik.gou.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elvevik.friends.R;
import com.elvevik.fenvolin.util.AppContext;

public class AppInfo {

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    /**
     * Turns the versionCode into a string, such as "12" for code 12, or returns "" if the lookup
     * throws. The package name comes from AppContext.getContext(), not from the context passed in.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            versionCode = "" + context.getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Without GET_META_DATA metaData is null. A missing or empty KD_CHANNEL, or any failure, falls
     * back to "1000e".
     */
    public static String getChannel() {
        String channel = null;
        try {
            channel = AppContext.getContext().getPackageManager().getApplicationInfo(AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("KD_CHANNEL");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "1000e";
        }
        return channel;
    }

    /**
     * Uses the same lookup as getVersionCode and returns "" if it throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the same value as getAppName.
     */
    public static String getAppLabel(Context context) {
        return getAppName(context);
    }

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }
}
