/*
 * Body of the download thread: it downloads, posts message 100 to install only on success, and
 * then prunes old files whatever the outcome.
 */
package com.elvevik.fenvolin.util;

class DownloadTask implements Runnable {
    final ApkDownloader downloader;

    DownloadTask(ApkDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        if(downloader.downloadApk(downloader.url)) {
            downloader.handler.sendEmptyMessage(100);
        }

        downloader.cleanOldFiles();
    }
}
