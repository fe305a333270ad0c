package com.elvevik.gou.umeng.common.net;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Stand-in for the download service's client: binds DownloadingService (ServiceConnector sends
 * the request once bound) and turns the service's replies into the listener's calls on the main
 * thread. Replies: 1 start, 2 progress (arg1 percent), 3 result (arg1 result, arg2 percent, data
 * "filename"), 4 receipt (arg1 status). It unbinds after the result.
 */
public class DownloadSession {

	static final String TAG = DownloadSession.class.getName();

	final Context context;
	final String component;
	final String identifier;
	final String title;
	final DownloadListener listener;
	String url;
	String extraData;
	String[] reportUrls;
	boolean showControls = true;
	Messenger serviceMessenger;
	final Messenger replyMessenger;
	private final ServiceConnector connector;

	public DownloadSession(Context context, String component, String identifier, String title,
			DownloadListener listener) {
		this.context = context.getApplicationContext();
		this.component = component;
		this.identifier = identifier;
		this.title = title;
		this.listener = listener;
		this.connector = new ServiceConnector(this);
		this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					DownloadSession.this.listener.onStart();
					break;
				case 2:
					DownloadSession.this.listener.onStatus(msg.arg1);
					break;
				case 3:
					DownloadSession.this.context.unbindService(connector);
					DownloadSession.this.listener.onResult(msg.arg1, msg.arg2, msg.getData().getString("filename"));
					break;
				case 4:
					DownloadSession.this.listener.onReceive(msg.arg1);
					break;
				}
			}
		});
	}

	public void setDownloadUrl(String url) {
		this.url = url;
	}

	/** The full package's url; not needed, as this stand-in downloads only the download url. */
	public void setApkUrl(String apkUrl) {
	}

	public void start() {
		context.bindService(new Intent(context, DownloadingService.class), connector, Context.BIND_AUTO_CREATE);
	}

	/** Where the service keeps the download of a url, on external storage. */
	public static File fileFor(Context context, String url) {
		return new File(new File(Environment.getExternalStorageDirectory(), "download"),
				Integer.toHexString(url.hashCode()) + ".apk");
	}
}
