/*
 * Record of one download, keyed by notification id, holding its info, notification, mode and
 * current worker; addTo and removeFrom register it in a SparseArray.
 */
package com.elvevik.gou.umeng.common.net;

import android.app.Notification;
import android.util.SparseArray;

class DownloadItem {

	/**
	 * Progress, size and pause count, in the order reportStats takes them.
	 */
	long[] stats = new long[3];
	int notificationId;
	int mode;
	DownloadInfo info;
	Notification notification;
	DownloadWorker worker;

	public DownloadItem(DownloadInfo info, int notificationId) {
		this.notificationId = notificationId;
		this.info = info;
	}

	public void addTo(SparseArray status) {
		status.put(this.notificationId, this);
	}

	public void removeFrom(SparseArray status) {
		if (status.indexOfKey(this.notificationId) >= 0) {
			status.remove(this.notificationId);
		}
	}
}
