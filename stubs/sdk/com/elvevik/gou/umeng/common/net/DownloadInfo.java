package com.elvevik.gou.umeng.common.net;

import android.os.Bundle;

/**
 * Stand-in for the download service's request: what to download, sent to the service as a Bundle.
 */
class DownloadInfo {

	String component;
	String title;
	String url;
	String extraData;
	String identifier;
	String[] reportUrls;
	boolean showControls;

	DownloadInfo(String component, String title, String url) {
		this.component = component;
		this.title = title;
		this.url = url;
	}

	Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("component", component);
		bundle.putString("title", title);
		bundle.putString("url", url);
		bundle.putString("extraData", extraData);
		bundle.putString("identifier", identifier);
		bundle.putStringArray("reportUrls", reportUrls);
		bundle.putBoolean("showControls", showControls);
		return bundle;
	}

	static DownloadInfo fromBundle(Bundle bundle) {
		DownloadInfo info = new DownloadInfo(bundle.getString("component"), bundle.getString("title"),
				bundle.getString("url"));
		info.extraData = bundle.getString("extraData");
		info.identifier = bundle.getString("identifier");
		info.reportUrls = bundle.getStringArray("reportUrls");
		info.showControls = bundle.getBoolean("showControls");
		return info;
	}
}
