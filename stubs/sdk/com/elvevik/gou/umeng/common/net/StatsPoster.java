package com.elvevik.gou.umeng.common.net;

import com.elvevik.gou.umeng.common.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the download service's report sender: posts the fields as a form to each url.
 * The controller and the finish flag its caller passes are not needed here.
 */
class StatsPoster implements Runnable {

	private final String[] urls;
	private final Map params;

	StatsPoster(DownloadController controller, String[] urls, boolean previousFinishStatus, Map params) {
		this.urls = urls;
		this.params = params;
	}

	public void run() {
		for (int i = 0; i < urls.length; i++) {
			try {
				post(urls[i]);
			} catch (IOException e) {
				Log.error(DownloadController.TAG, "report to " + urls[i] + " failed", e);
			}
		}
	}

	private void post(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode((String) entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		Log.debug(DownloadController.TAG, "report to " + url + ": " + connection.getResponseCode());
		connection.disconnect();
	}
}
