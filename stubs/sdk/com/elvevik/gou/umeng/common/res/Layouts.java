package com.elvevik.gou.umeng.common.res;

import android.content.Context;

import com.elvevik.gou.umeng.common.ResourceHelper;

/**
 * Stand-in for the update SDK's layout table: the download notification's layout, found by name.
 */
public class Layouts {

	public static int notificationLayout(Context context) {
		return ResourceHelper.getInstance(context).layout("umeng_common_download_notification");
	}
}
