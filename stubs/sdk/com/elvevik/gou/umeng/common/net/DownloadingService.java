package com.elvevik.gou.umeng.common.net;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.elvevik.gou.umeng.common.res.Ids;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the update SDK's download service. A bound client sends message 4 with a
 * DownloadInfo; the service keeps a DownloadItem per download, shows its notification through
 * DownloadController and runs a DownloadWorker. The notification's continue/cancel intents arrive
 * as start commands. Worker reports reach handler: 1 start, 2 progress (obj {done, total}),
 * 3 result (arg2 result, data "filename"); arg1 is the notification id.
 */
public class DownloadingService extends Service {

	final SparseArray items = new SparseArray();
	final Map downlings = new HashMap();
	final DownloadController controller = new DownloadController();

	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onWorkerMessage(msg);
		}
	};

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				startDownload(DownloadInfo.fromBundle(msg.getData()), msg.replyTo);
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		controller.handleIntent(this, items, downlings, intent);
		return START_NOT_STICKY;
	}

	private void startDownload(DownloadInfo info, Messenger client) {
		if (controller.registerMessenger(info, false, downlings, client)) {
			reply(client, 4, 2, 0, null);
			return;
		}
		int id = controller.createNotificationId(info);
		DownloadItem item = new DownloadItem(info, id);
		item.notification = controller.buildNotification(this, info, id, 0);
		item.addTo(items);
		downlings.put(info, client);
		reply(client, 4, 1, 0, null);
		item.worker = new DownloadWorker(this, getApplicationContext(), info, id, item.mode, handler);
		item.worker.start();
	}

	/** Reports of an item already cancelled from the notification are dropped. */
	private void onWorkerMessage(Message msg) {
		DownloadItem item = (DownloadItem) items.get(msg.arg1);
		if (item == null) {
			return;
		}
		Messenger client = (Messenger) downlings.get(item.info);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		switch (msg.what) {
		case 1:
			reply(client, 1, 0, 0, null);
			break;
		case 2:
			long[] bytes = (long[]) msg.obj;
			item.stats[0] = bytes[0];
			item.stats[1] = bytes[1];
			int percent = percent(item);
			RemoteViews views = item.notification.contentView;
			views.setProgressBar(Ids.progressBarId(this), 100, percent, false);
			views.setTextViewText(Ids.progressTextId(this), percent + "%");
			nm.notify(item.notificationId, item.notification);
			reply(client, 2, percent, 0, null);
			break;
		case 3:
			nm.cancel(item.notificationId);
			item.removeFrom(items);
			downlings.remove(item.info);
			reply(client, 3, msg.arg2, percent(item), msg.getData());
			if (items.size() == 0) {
				stopSelf();
			}
			break;
		}
	}

	private static int percent(DownloadItem item) {
		return item.stats[1] > 0 ? (int) (item.stats[0] * 100 / item.stats[1]) : 0;
	}

	private static void reply(Messenger client, int what, int arg1, int arg2, Bundle data) {
		Message msg = Message.obtain(null, what, arg1, arg2);
		if (data != null) {
			msg.setData(data);
		}
		try {
			client.send(msg);
		} catch (RemoteException e) {
		}
	}
}
