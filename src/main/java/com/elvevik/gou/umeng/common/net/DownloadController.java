/*
 * Manages download notifications and the control actions sent from them. Active downloads live in
 * a SparseArray of DownloadItem keyed by notification id, and in a map from DownloadInfo to the
 * Messenger that gets updates; handleIntent and cancelTask both edit these. buildNotification
 * creates the progress view and, with controls, posts it at once through setNotificationOrange. A
 * "continue" action toggles an item: a running worker is stopped and the green continue label
 * shown, otherwise a new worker starts and the orange pause label returns. Stats are posted on a
 * separate thread.
 */
package com.elvevik.gou.umeng.common.net;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvevik.gou.umeng.common.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class DownloadController {
	static final String TAG = DownloadController.class.getName();

	/**
	 * The sum is a long because of the time, and the int cast keeps only its low 32 bits, so ids
	 * differ between calls. The >> shifts keep the hash sign: a title hash of -8 contributes -2.
	 */
	int createNotificationId(DownloadInfo info) {
		return Math.abs(
				(int) ((info.title.hashCode() >> 2) + (info.url.hashCode() >> 3) + System
						.currentTimeMillis()));
	}

	Notification buildNotification(Context context, DownloadInfo info,
			int notificationId, int progress) {
		Context localContext = context.getApplicationContext();
		// The when value passed here is replaced with the current time further down.
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download,
				localContext
						.getString(com.elvevik.gou.umeng.common.res.Strings.downloadTicker(localContext)),
				1L);

		RemoteViews contentView = new RemoteViews(
				localContext.getPackageName(),
				com.elvevik.gou.umeng.common.res.Layouts
						.notificationLayout(localContext));
		// The bar maximum is 100, so progress is a percentage: 42 draws a bar 42% full and the
		// text "42%".
		contentView.setProgressBar(
				com.elvevik.gou.umeng.common.res.Ids.progressBarId(localContext), 100,
				progress, false);
		contentView.setTextViewText(
				com.elvevik.gou.umeng.common.res.Ids.progressTextId(localContext), progress
						+ "%");
		contentView
				.setTextViewText(
						com.elvevik.gou.umeng.common.res.Ids
								.titleId(localContext),
						localContext.getResources().getString(
								com.elvevik.gou.umeng.common.res.Strings.downloadingPrefix(localContext))
								+ info.title);

		notification.contentView = contentView;
		notification.when = System.currentTimeMillis();
		notification.contentIntent = PendingIntent.getActivity(localContext,
				0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent contentIntent;
		// With controls the notification is ongoing, so a swipe does not clear it, and the play
		// and cancel buttons carry this id with "continue" and "cancel", the action strings
		// handleIntent parses.
		if (info.showControls) {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			PendingIntent contentPlayIntent = NotificationActions
					.createPendingIntent(
							localContext,
							NotificationActions.createIntent(
									notificationId, "continue"));

			contentView.setOnClickPendingIntent(
					com.elvevik.gou.umeng.common.res.Ids.playButtonId(localContext),
					contentPlayIntent);
			contentView.setViewVisibility(
					com.elvevik.gou.umeng.common.res.Ids.playButtonId(localContext),
					View.VISIBLE);
			// This posts the notification right away with the pause label; in the no-controls
			// branch nothing is posted here.
			setNotificationOrange(context, notification, notificationId);

			contentIntent = NotificationActions.createPendingIntent(localContext,
					NotificationActions.createIntent(notificationId, "cancel"));

			contentView.setViewVisibility(
					com.elvevik.gou.umeng.common.res.Ids.cancelButtonId(localContext),
					View.VISIBLE);
			contentView.setOnClickPendingIntent(
					com.elvevik.gou.umeng.common.res.Ids.cancelButtonId(localContext),
					contentIntent);
		} else {
			// Without controls the notification clears itself when tapped and both buttons leave
			// the layout.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			contentView.setViewVisibility(
					com.elvevik.gou.umeng.common.res.Ids.playButtonId(localContext),
					View.GONE);
			contentView.setViewVisibility(
					com.elvevik.gou.umeng.common.res.Ids.cancelButtonId(localContext),
					View.GONE);
		}
		return notification;
	}

	/**
	 * Shows the paused state: the play button gets the continue label on a green background, and
	 * reposting under the same id replaces the shown notification. The caller's Notification is
	 * edited in place.
	 */
	void setNotificationGreen(Context context, Notification notification,
			int notificationId) {
		Context ctx = context.getApplicationContext();
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int downloadId = com.elvevik.gou.umeng.common.res.Ids
				.playButtonId(ctx);
		notification.contentView.setTextViewText(
				downloadId,
				ctx.getResources().getString(
						com.elvevik.gou.umeng.common.res.Strings
								.continueLabel(ctx.getApplicationContext())));
		notification.contentView.setInt(
				downloadId,
				"setBackgroundResource",
				com.elvevik.gou.umeng.common.ResourceHelper.getInstance(ctx).getDrawableId(
						"umeng_common_gradient_green"));

		nm.notify(notificationId, notification);
	}

	/**
	 * Fully removes a download: stops its worker with code 2, removes its notification, drops its
	 * messenger entry and takes the item out of the container. An unknown id does nothing.
	 */
	void cancelTask(Context context, SparseArray container,
			Map downlings, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		DownloadItem item = (DownloadItem) container.get(notificationId);
		if (item != null) {
			Log.debug(TAG,
					"download service clear cache " + item.info.title);
			if (item.worker != null) {
				item.worker.stopDownload(2);
			}
			nm.cancel(item.notificationId);
			if (downlings.containsKey(item.info)) {
				downlings.remove(item.info);
			}

			item.removeFrom(container);
		}
	}

	void reportStats(DownloadInfo info, long downloadProgress,
			long downloadSize, long pauseTimes) {
		// Nothing is sent without report URLs. For 512 of 2048 bytes, dpcent is (int)(0.25 * 100)
		// = "25"; a size of 0 or less gives "0" rather than dividing by zero.
		if (info.reportUrls != null) {
			Map dataMap = new HashMap(4);
			dataMap.put("dsize", String.valueOf(downloadProgress));
			// Keeps only the second space-separated token of the date-time string.
			dataMap.put("dtime", com.elvevik.gou.umeng.common.util.DateUtil
					.currentDateTime().split(" ")[1]);
			dataMap.put(
					"dpcent",
					String.valueOf((int) ((downloadSize > 0 ? (float) downloadProgress
							/ (float) downloadSize
							: 0) * 100)));
			dataMap.put("ptimes", String.valueOf(pauseTimes));
			postStats(dataMap, false, info.reportUrls);
		}

	}

	/**
	 * The StatsPoster runs on a fresh thread, so the caller neither waits nor gets a result.
	 */
	final void postStats(final Map params,
			final boolean previousFinishStatus, final String[] failedUrls) {

		Thread t = new Thread(new StatsPoster(this, failedUrls,
				previousFinishStatus, params));
		t.start();
	}

	/**
	 * True only when a process whose name equals the package name exactly has foreground
	 * importance; a null process list gives false.
	 */
	boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List runningProcesses = am.getRunningAppProcesses();
		if (runningProcesses != null) {
			String packageName = context.getPackageName();
			Iterator iterator = runningProcesses.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) iterator
						.next();
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName
								.equals(packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The extra holds "id:action", so "123:continue" gives id 123 and action "continue"; a missing
	 * extra or malformed text throws and ends in false. Id 0, an empty action and ids not in
	 * downloadStatus are ignored.
	 */
	boolean handleIntent(DownloadingService service,
			SparseArray downloadStatus, Map downlings,
			Intent intent) {
		try {
			Context ctx = service.getApplicationContext();
			Bundle bundle = intent.getExtras();
			String msg = bundle
					.getString("com.umeng.broadcast.download.msg");
			String[] array = msg.split(":");

			int notitficationId = Integer.parseInt(array[0]);
			String action = array[1].trim();
			if (notitficationId != 0
					&& !TextUtils.isEmpty(action)
					&& downloadStatus.indexOfKey(notitficationId) >= 0) {
				DownloadItem item = (DownloadItem) downloadStatus
						.get(notitficationId);
				DownloadWorker worker = item.worker;
				// A running worker means the download is active, so it is stopped with code 1 and
				// dropped, leaving the item paused.
				if ("continue".equals(action)) {
					if (worker != null) {
						Log.debug(TAG, "Receive action do play click.");
						worker.stopDownload(1);
						item.worker = null;
						setNotificationGreen(ctx,
								item.notification, notitficationId);
						return true;
					} else {
						Log.debug(TAG, "Receive action do play click.");
						// Being offline blocks resuming only when the network-state permission is
						// held; without it the check is skipped and the worker starts.
						if (com.elvevik.gou.umeng.common.DeviceInfo
								.hasPermission(ctx,
										android.Manifest.permission.ACCESS_NETWORK_STATE)
								&& !com.elvevik.gou.umeng.common.DeviceInfo
										.isOnline(ctx)) {
							Toast.makeText(
									ctx,
									ctx.getResources()
											.getString(
													com.elvevik.gou.umeng.common.res.Strings
															.networkUnavailable(ctx
																	.getApplicationContext())),
									Toast.LENGTH_LONG).show();

							return false;
						} else {

							worker = new DownloadWorker(service,
									ctx, item.info, notitficationId,
									item.mode, service.handler);
							item.worker = worker;
							worker.start();
							setNotificationOrange(ctx,
									item.notification, notitficationId);
							return true;
						}
					}

				} else if ("cancel".equals(action)) {
					Log.debug(TAG, "Receive action do stop click.");

					// With no worker, stats come from the item's saved counters; errors are
					// swallowed and the finally block removes the task either way.
					try {
						if (worker != null) {
							worker.stopDownload(2);
						} else {
							reportStats(item.info, item.stats[0],
									item.stats[1], item.stats[2]);
						}

					} catch (Exception e) {
					} finally {
						cancelTask(ctx, downloadStatus, downlings,
								notitficationId);
					}
					return true;

				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Re-points a running download at a new Messenger. Entries are checked in iteration order
	 * against the identifier, when the request has one, and then the URL; the first entry matching
	 * either gets the messenger. No match or a null map gives false.
	 */
	boolean registerMessenger(DownloadInfo info,
			boolean printDebugMsg, Map downlings,
			Messenger messenger) {
		if (printDebugMsg) {
			// The random tag groups the debug lines written by one call.
			int random = new Random().nextInt(1000);
			if (downlings != null) {
				for (DownloadInfo key : (Set<DownloadInfo>) downlings
						.keySet()) {
					Log.debug(TAG, "_" + random + " downling  "
							+ key.title + "   " + key.url);
				}
			} else {
				Log.debug(TAG, "_" + random + "downling  null");
			}

		}

		if (downlings != null) {
			Iterator iterator = downlings.keySet().iterator();

			while (iterator.hasNext()) {
				DownloadInfo downlingInfo = (DownloadInfo) iterator
						.next();
				if (info.identifier != null
						&& info.identifier.equals(downlingInfo.identifier)) {
					downlings.put(downlingInfo, messenger);
					return true;
				}
				if (downlingInfo.url.equals(info.url)) {
					downlings.put(downlingInfo, messenger);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the running state: pause label on an orange background, reposted under the same id.
	 */
	void setNotificationOrange(Context context,
			Notification notification, int notificationId) {
		Context ctx = context.getApplicationContext();
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int downloadId = com.elvevik.gou.umeng.common.res.Ids
				.playButtonId(ctx);
		notification.contentView.setTextViewText(
				downloadId,
				ctx.getResources().getString(
						com.elvevik.gou.umeng.common.res.Strings
								.pauseLabel(ctx.getApplicationContext())));
		notification.contentView.setInt(
				downloadId,
				"setBackgroundResource",
				com.elvevik.gou.umeng.common.ResourceHelper.getInstance(ctx).getDrawableId(
						"umeng_common_gradient_orange"));

		nm.notify(notificationId, notification);
	}
}
