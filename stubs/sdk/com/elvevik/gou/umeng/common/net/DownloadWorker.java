package com.elvevik.gou.umeng.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elvevik.gou.umeng.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the download service's worker thread: downloads info.url to
 * DownloadSession.fileFor and reports to the service's handler (see DownloadingService). Mode 1
 * resumes a paused download from the partial file (a server that ignores the range starts it
 * over). stopDownload(1) pauses and keeps the partial file; stopDownload(2) cancels. Either takes
 * effect at the next chunk read; nothing read after it is written. A failed download, or one
 * cancelled while running, leaves no file.
 */
class DownloadWorker extends Thread {

	private final DownloadingService service;
	private final Context context;
	private final DownloadInfo info;
	private final int notificationId;
	private final int mode;
	private final Handler handler;
	private volatile int stopCode = 0;

	DownloadWorker(DownloadingService service, Context context, DownloadInfo info, int notificationId, int mode,
			Handler handler) {
		this.service = service;
		this.context = context;
		this.info = info;
		this.notificationId = notificationId;
		this.mode = mode;
		this.handler = handler;
	}

	/**
	 * Runs on the main thread. A pause counts in the item's stats and makes the next worker for it
	 * resume.
	 */
	void stopDownload(int code) {
		stopCode = code;
		DownloadItem item = (DownloadItem) service.items.get(notificationId);
		if (code == 1 && item != null) {
			item.stats[2]++;
			item.mode = 1;
		}
	}

	@Override
	public void run() {
		handler.obtainMessage(1, notificationId, 0).sendToTarget();
		File file = DownloadSession.fileFor(context, info.url);
		boolean complete = false;
		try {
			complete = download(file);
		} catch (IOException e) {
			if (stopCode == 0) {
				Log.error(DownloadController.TAG, "download failed: " + info.url, e);
			}
		}
		if (!complete && stopCode == 1) {
			return;
		}
		int result = complete ? 1 : stopCode == 2 ? 2 : 0;
		if (result != 1) {
			file.delete();
		}
		Message msg = handler.obtainMessage(3, notificationId, result);
		msg.getData().putString("filename", result == 1 ? file.getPath() : null);
		msg.sendToTarget();
	}

	/** True when the whole file arrived, false when a stop came first. */
	private boolean download(File file) throws IOException {
		long done = mode == 1 ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
		if (done > 0) {
			connection.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int code = connection.getResponseCode();
		if (code != 200 && code != 206) {
			throw new IOException("HTTP " + code + " for " + info.url);
		}
		if (code == 200) {
			done = 0;
		}
		long total = done + connection.getContentLength();
		file.getParentFile().mkdirs();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file, done > 0);
		int n;
		try {
			byte[] buffer = new byte[8192];
			long reported = -1;
			while ((n = in.read(buffer)) != -1 && stopCode == 0) {
				out.write(buffer, 0, n);
				done += n;
				long percent = total > 0 ? done * 100 / total : 0;
				if (percent != reported) {
					reported = percent;
					handler.obtainMessage(2, notificationId, 0, new long[] { done, total }).sendToTarget();
				}
			}
		} finally {
			out.close();
			in.close();
			connection.disconnect();
		}
		if (n != -1) {
			return false;
		}
		if (done < total) {
			throw new IOException("download ended at " + done + " of " + total + " bytes");
		}
		return true;
	}
}
