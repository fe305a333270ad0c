/*
 * Checks a download link and, if it is non-empty, hands it to a new ApkDownloader; its start()
 * runs the prerequisite checks and the background download.
 */
package com.elvevik.fenvolin.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.File;

public class ApkDownloadHelper
{
	private static final Logger log = LoggerFactory.getLogger("download");
	/**
	 * Computed once at class load and matches the default path from ApkDownloader.getDownloadDir.
	 */
	public static final String apkDir = FileStorage.getExternalDir() + File.separator + "elvevik" + File.separator + "apk";

	public static void startDownload(Context context, String url, String appName)
	{
		if (TextUtils.isEmpty(url))
		{
			Toast.makeText(AppContext.getContext().getApplicationContext(), "对不起，下载失败，无效的下载链接", Toast.LENGTH_SHORT).show();
			return;
		}
		log.debug("start to download apk：" + url);
		new ApkDownloader(context, url, appName).start();
	}
}
