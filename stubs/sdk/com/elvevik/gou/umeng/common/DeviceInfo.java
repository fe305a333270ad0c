package com.elvevik.gou.umeng.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvevik.gou.appinfo.AppInfo;

/**
 * Stand-in for the update SDK's device and app facts: network state, permissions, and the app's
 * key, channel and version as AppInfo and the package manager give them.
 */
public class DeviceInfo {

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** Whether the app's manifest asks for the permission. */
	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/** The key the app is known by to the update and download service. */
	public static String getChannelKey(Context context) {
		return AppInfo.getAppKey();
	}

	public static String getChannel(Context context) {
		return AppInfo.getChannel();
	}

	/** The app's versionCode as text, which the update check compares. */
	public static String getAppVersion(Context context) {
		return AppInfo.getVersionCode(context);
	}
}
