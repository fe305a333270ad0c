/*
 * Receives the downloader's messages on the looper it was created on: 100 installs the downloaded
 * file, and 101 removes the URL from the shared downloadingUrls set.
 */
package com.elvevik.fenvolin.util;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final ApkDownloader downloader;

    DownloadHandler(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 100:
                downloader.install();
                break;
            case 101:
                ApkDownloader.downloadingUrls.remove(downloader.url);
                ApkDownloader.log.debug("download complete\uFF0Curl\uFF1A" + downloader.url);
        }

    }
}
