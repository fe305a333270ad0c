/*
 * Shows the update prompt dialog and drives the package download, relaying download progress and
 * results to the UpdateCallback given to init. init must run before either request method, because
 * both read the context, channel, URLs, md5 and title it stores. The controller is itself the
 * DownloadListener of each DownloadSession it starts, and the updating flag tracks whether a
 * download is in progress.
 */
package com.elvevik.gou.umeng.a;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvevik.gou.umeng.common.DeviceInfo;
import com.elvevik.gou.umeng.common.ResourceHelper;
import com.elvevik.gou.umeng.common.net.DownloadListener;
import com.elvevik.gou.umeng.common.net.DownloadSession;

public class UpdateController implements DownloadListener {
    private UpdateCallback callback = null;
    private String title = null;
    private String url = null;
    private String md5 = null;
    private String extra = null;
    private Context context = null;
    private String channel = null;
    private DownloadSession request = null;
    private boolean updating = false;

	/**
	 * Builds the dialog but does not show it; the caller does. The buttons and the dismiss handler
	 * share the result array, so the listener receives 5, 7 or the default 6.
	 */
	public Dialog showUpdateDialog(Context context, String content, boolean isWifi, final ClickListener listener){
		int updateLayoutId = ResourceHelper.getInstance(context).layout("umeng_update_dialog");
        int updateContentId = ResourceHelper.getInstance(context).id("umeng_update_content");
        int wifiIndicatorId = ResourceHelper.getInstance(context).id("umeng_update_wifi_indicator");
        int requestUpdateId = ResourceHelper.getInstance(context).id("umeng_update_id_ok");
        int requestCancelId = ResourceHelper.getInstance(context).id("umeng_update_id_cancel");
        int requestIgnoreId = ResourceHelper.getInstance(context).id("umeng_update_id_ignore");
        int requestCloseId = ResourceHelper.getInstance(context).id("umeng_update_id_close");
        // 默认状态6，未点击升级或忽略时关闭提示框即返回此值
        final int[] result = {6};
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(updateLayoutId, null);

		View.OnClickListener clickListener = new DialogButtonListener(this, requestUpdateId, result, requestIgnoreId, dialog);

		// Only an id above zero is used; the indicator is visible only when wifi is not connected
		// and isWifi is false.
		if (wifiIndicatorId > 0) {
			int visibility = !DeviceInfo.isWifiConnected(context) && !isWifi ? View.VISIBLE : View.GONE;
            layout.findViewById(wifiIndicatorId).setVisibility(visibility);
        }

		dialog.setOnDismissListener(new DialogDismissListener(this, listener, result));

        layout.findViewById(requestUpdateId).setOnClickListener(clickListener);
        layout.findViewById(requestCancelId).setOnClickListener(clickListener);
        layout.findViewById(requestIgnoreId).setOnClickListener(clickListener);
        layout.findViewById(requestCloseId).setOnClickListener(clickListener);

        TextView contentTextView = (TextView) layout.findViewById(updateContentId);
        contentTextView.requestFocus();
        contentTextView.setText(content);

        dialog.setContentView(layout);
        return dialog;
	}
    
	@Override
	public void onStart() {
		updating = true;
		if (callback != null)
			callback.onStart();
	}

	@Override
	public void onStatus(int precent) {
		if (callback != null)
			callback.onStatus(precent);
	}

	@Override
	public void onResult(int result, int downloadPrecent, String filename) {
		switch (result) {
		case 3:
			// 状态3时改用完整包重新下载
			requestNormalUpdate();
			break;
		}

		// After status 3 a full-package download has already been started, yet updating is still
		// cleared here and the callback still receives status 3.
		updating = false;
		if (callback != null)
			callback.onResult(result, filename);
	}

	/**
	 * Stores settings for later requests; channel comes from DeviceInfo, not from the arguments.
	 */
	public void init(Context context, String name, String url, String md5, String extra, UpdateCallback callback){
		this.context = context;
		this.channel = DeviceInfo.getChannelKey(context);
		this.title = name;
		this.url = url;
		this.md5 = md5;
		this.extra = extra;
		this.callback = callback;
	}

	@Override
	public void onReceive(int status) {
		// Status 2 marks a download as in progress even without onStart.
		switch(status){
		case 2:
			updating = true;
			break;
		}
	}

	public boolean isUpdating() {
		return updating;
	}

	private final String deltaTag = "delta_update";
	private final String normalTag = "update_normal";

	/**
	 * Delta download: fetches the extra URL, passes url as the APK URL, and gives md5 where the
	 * normal request gives title.
	 */
	public void requestDeltaUpdate() {
		this.request = new DownloadSession(context, deltaTag, channel, md5, this);
		this.request.setDownloadUrl(extra);
		this.request.setApkUrl(url);
		this.request.start();
	}

	/**
	 * Full download: url serves as both the download and the APK URL.
	 */
	public void requestNormalUpdate() {
		this.request = new DownloadSession(context, normalTag, channel, title, this);
		this.request.setDownloadUrl(url);
		this.request.setApkUrl(url);
		this.request.start();
	}
}
