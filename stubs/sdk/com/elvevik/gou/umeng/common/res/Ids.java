package com.elvevik.gou.umeng.common.res;

import android.content.Context;

import com.elvevik.gou.umeng.common.ResourceHelper;

/**
 * Stand-in for the update SDK's id table: the views of the download notification's layout, found
 * by name.
 */
public class Ids {

	public static int titleId(Context context) {
		return ResourceHelper.getInstance(context).id("umeng_common_title");
	}

	public static int progressBarId(Context context) {
		return ResourceHelper.getInstance(context).id("umeng_common_progress_bar");
	}

	public static int progressTextId(Context context) {
		return ResourceHelper.getInstance(context).id("umeng_common_progress_text");
	}

	public static int playButtonId(Context context) {
		return ResourceHelper.getInstance(context).id("umeng_common_play");
	}

	public static int cancelButtonId(Context context) {
		return ResourceHelper.getInstance(context).id("umeng_common_cancel");
	}
}
