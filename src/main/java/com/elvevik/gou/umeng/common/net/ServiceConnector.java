/*
 * Links a DownloadSession to the download service. On connect it stores the service Messenger and
 * sends message 4 carrying the session's download details as a Bundle, with replies routed to the
 * session's reply messenger. On disconnect the service messenger is cleared, so later sends need a
 * new connection.
 */
package com.elvevik.gou.umeng.common.net;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elvevik.gou.umeng.common.Log;

class ServiceConnector implements ServiceConnection {

	final DownloadSession owner;

	ServiceConnector(DownloadSession session) {
		this.owner = session;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) { // 异步函数
		Log.debug(DownloadSession.TAG, "ServiceConnection.onServiceConnected");
		this.owner.serviceMessenger = new Messenger(service);
		try {
			Message msg = Message.obtain(null, 4);
			DownloadInfo info = new DownloadInfo(this.owner.component, this.owner.title, this.owner.url);
			info.extraData = this.owner.extraData;
			info.identifier = this.owner.identifier;
			info.reportUrls = this.owner.reportUrls;
			info.showControls = this.owner.showControls;
			msg.setData(info.toBundle());
			msg.replyTo = this.owner.replyMessenger;

			this.owner.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			Log.error(DownloadSession.TAG, "ServiceConnection.onServiceConnected: request not sent", e);
			// If the request cannot be sent, the binding is dropped and the listener gets result 0
			// with no data, so the session does not wait forever.
			this.owner.context.unbindService(this);
			this.owner.listener.onResult(0, 0, null);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.debug(DownloadSession.TAG, "ServiceConnection.onServiceDisconnected");
		this.owner.serviceMessenger = null;
	}
}
