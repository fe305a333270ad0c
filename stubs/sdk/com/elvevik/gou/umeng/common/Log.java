package com.elvevik.gou.umeng.common;

/**
 * Stand-in for the update SDK's tag logger: passes its lines to android.util.Log.
 */
public class Log {

	public static void debug(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable throwable) {
		android.util.Log.e(tag, msg, throwable);
	}
}
