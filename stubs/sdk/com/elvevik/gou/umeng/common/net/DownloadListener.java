package com.elvevik.gou.umeng.common.net;

/**
 * Stand-in for the download service's listener, told by DownloadSession on the main thread.
 * Results: 1 finished (filename is the file), 0 failed, 2 cancelled; 3 asks for the full package
 * after a delta download, which this stand-in never sends. onReceive tells how the service took
 * the request: 1 a new download, 2 one already running.
 */
public interface DownloadListener {

	void onStart();

	void onStatus(int percent);

	void onResult(int result, int downloadPercent, String filename);

	void onReceive(int status);
}
