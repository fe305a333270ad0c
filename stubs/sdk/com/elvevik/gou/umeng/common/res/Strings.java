package com.elvevik.gou.umeng.common.res;

import android.content.Context;

import com.elvevik.gou.umeng.common.ResourceHelper;

/**
 * Stand-in for the update SDK's string table: the download notification's words, found by name in
 * the app's resources (values/umeng_update.xml).
 */
public class Strings {

	public static int downloadTicker(Context context) {
		return ResourceHelper.getInstance(context).string("umeng_common_download_ticker");
	}

	public static int downloadingPrefix(Context context) {
		return ResourceHelper.getInstance(context).string("umeng_common_downloading");
	}

	public static int continueLabel(Context context) {
		return ResourceHelper.getInstance(context).string("umeng_common_continue");
	}

	public static int pauseLabel(Context context) {
		return ResourceHelper.getInstance(context).string("umeng_common_pause");
	}

	public static int networkUnavailable(Context context) {
		return ResourceHelper.getInstance(context).string("umeng_common_network_unavailable");
	}
}
