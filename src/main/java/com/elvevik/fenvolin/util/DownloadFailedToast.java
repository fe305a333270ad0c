/*
 * Runnable that shows a fixed download-failure toast through the downloader's showToast, which
 * does nothing when the downloader is silent.
 */
package com.elvevik.fenvolin.util;

class DownloadFailedToast implements Runnable {
    final ApkDownloader downloader;

    DownloadFailedToast(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        downloader.showToast("下载失败，请稍候重试");
    }
}
