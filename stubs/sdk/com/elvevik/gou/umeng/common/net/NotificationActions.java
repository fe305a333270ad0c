package com.elvevik.gou.umeng.common.net;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the download notification's button intents: each carries "<id>:<action>" under
 * the extra DownloadController.handleIntent reads, and is delivered to DownloadingService.
 */
class NotificationActions {

	static final String EXTRA_MSG = "com.umeng.broadcast.download.msg";

	static Intent createIntent(int notificationId, String action) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_MSG, notificationId + ":" + action);
		return intent;
	}

	/**
	 * The request code differs per id and action; intents differing only in extras would
	 * otherwise share one PendingIntent.
	 */
	static PendingIntent createPendingIntent(Context context, Intent intent) {
		intent.setClass(context, DownloadingService.class);
		return PendingIntent.getService(context, intent.getStringExtra(EXTRA_MSG).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
