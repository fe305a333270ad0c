/*
 * Sends every download that the web view starts to ApkDownloadHelper.startDownload with the
 * activity and URL, and null as the last argument; the other download details go unused.
 */
package com.elvevik.friends;

import android.webkit.DownloadListener;

import com.elvevik.fenvolin.util.ApkDownloadHelper;

class WebViewDownloadListener implements DownloadListener {
    final WebViewActivity webViewActivity;

    WebViewDownloadListener(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        ApkDownloadHelper.startDownload(webViewActivity, url, null);
    }
}
