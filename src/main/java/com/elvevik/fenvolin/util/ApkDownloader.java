/*
 * Downloads an APK over HTTP on a background thread, shows progress in a notification, and opens
 * the installer when it finishes. start() checks prerequisites, records the URL in the shared
 * downloadingUrls set and starts a DownloadTask, which calls downloadApk off the main thread.
 * downloadApk posts message 101 to the DownloadHandler to release the URL, and the task then posts
 * 100 on success so install runs on the handler's thread. Protected hooks such as isSilent,
 * getFileName and getDownloadDir let subclasses change file naming, location and whether any toast
 * or notification appears.
 */
package com.elvevik.fenvolin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvevik.friends.R;
import com.elvevik.fenvolin.http.BaseHttpRequester;
import com.elvevik.fenvolin.http.Request;
import com.elvevik.fenvolin.http.Response;
import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloader {
    protected final static Logger log = LoggerFactory.getLogger("download");
    protected Context context;
    private String appName;
    /**
     * Static and shared by every instance. start() adds a URL and the handler removes it on
     * message 101, so checkPrerequisites refuses a second start() for the same URL while the first
     * download runs.
     */
    static Set downloadingUrls = new HashSet();
    String url;
    private int notificationId;
    private NotificationManager notificationManager;
    private Notification notification;
    private String fileName;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * downloader, and that thread must have a looper.
     */
    Handler handler;

    public ApkDownloader(Context context, String url, String appName) {
        this.context = context;
        this.url = url;
        this.appName = appName;
        handler = new DownloadHandler(this);
    }

    /**
     * Opens the system package installer through a view intent with the APK MIME type. NEW_TASK is
     * needed because the activity is started from the application context rather than from an
     * activity.
     */
    public static void installApk(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Runs on the download thread. Returns true only when the server answered 200 and the whole
     * body was written, and every path posts message 101 before it returns.
     */
    boolean downloadApk(String url) {
        boolean worked;
        if(TextUtils.isEmpty(url)) {
            worked = false;
        } else {
            log.debug("start to download file\uFF0Curl[" + url + "]");
            // fileName is derived from notificationId, so this must be set before getFileName is
            // called.
            notificationId = Math.abs((int)System.currentTimeMillis());
            fileName = getFileName();
            if(!isSilent()) {
                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = new Notification(android.R.drawable.stat_sys_download, "\u5F00\u59CB\u4E0B\u8F7D", 1L);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.kd_download_notification);
                views.setProgressBar(R.id.progress_bar, 100, 0, false);
                views.setTextViewText(R.id.progress_text, "0%");
                views.setTextViewText(R.id.title, "title");
                views.setTextViewText(R.id.description, getDescription(appName));
                notification.contentView = views;
                notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_launcher);
            }
            File file = new File(getDownloadDir(context), fileName);
            // The earlier file must be removed because the chunks below are written in append
            // mode.
            if(file.exists())
                file.delete();
            InputStream input = null;
            ByteArrayOutputStream out = null;
            try {
                Request request = new Request(url);
                BaseHttpRequester requester = new BaseHttpRequester();
                Response response = requester.execute(AppContext.getContext(), request);
                if(response.getStatusCode() == 200) {
                    input = response.getContent();
                    long contentLength = response.getContentLength();
                    byte[] buffer = new byte[8192];
                    out = new ByteArrayOutputStream();

                    long downloaded = 0L;
                    int count = 0;
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        // flush the buffered data to the file once it exceeds 1 MB
                        if (out.size() > 1048576L) {
                            FileStorage.writeFile(getDownloadDir(context), fileName, out.toByteArray(), true);
                            out.close();
                            out = new ByteArrayOutputStream();
                        }

                        if (!isSilent()) {
                            downloaded += read;
                            // refresh the progress notification every 50 reads
                            if (count++ % 50 == 0) {
                                // The counter is checked before it is incremented, so the bar
                                // updates on reads 1, 51, 101 and so on. For example, 500,000 of
                                // 2,000,000 bytes gives 25, and an unknown or zero length leaves
                                // the bar at 0.
                                int progress = contentLength > 0 ? (int)(downloaded * 100.0F / contentLength) : 0;
                                notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                                notification.contentView.setTextViewText(R.id.progress_text, progress + "%");
                                notification.contentIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.android.elvevik.updateversion"), PendingIntent.FLAG_ONE_SHOT);
                                notificationManager.notify(notificationId, notification);
                            }
                        }
                    }

                    // Writes whatever is left after the last full megabyte, and runs even when
                    // that remainder is empty.
                    FileStorage.writeFile(getDownloadDir(context), fileName, out.toByteArray(), true);
                    if (!isSilent()) {
                        notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                        notification.contentView.setTextViewText(R.id.progress_text, "100%");
                        notification.contentView.setTextViewText(R.id.description, "下载完成");
                        notification.icon = android.R.drawable.stat_sys_download_done;
                        notificationManager.notify(notificationId, notification);
                    }

                    // Releases the URL from downloadingUrls; DownloadTask then posts 100 to start
                    // installation.
                    handler.sendEmptyMessage(101);
                    worked = true;
                } else {
                    log.errorMessage("download apk[" + url + "] error\uFF0Cresponse code\uFF1A" + response.getStatusCode());
                    handler.sendEmptyMessage(101);
                    worked = false;
                }
                return worked;
            } catch (Exception e) {
                log.error("download apk file error", e);
                // The partial file is removed so a failed download leaves no truncated APK behind.
                file = new File(getDownloadDir(context), fileName);
                if (file.exists()) {
                    file.delete();
                }

                if (!isSilent()) {
                    notificationManager.cancel(notificationId);
                    AppContext.post(new DownloadFailedToast(this));
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        ;
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        ;
                    }
                }

            }

            // Reached only after an exception, because both HTTP outcomes return inside the try.
            handler.sendEmptyMessage(101);
            worked = false;
        }

        return worked;
    }

    /**
     * When appName is empty, uses the app's own name followed by a fixed suffix.
     */
    private String getDescription(String appName) {
        return TextUtils.isEmpty(appName) ? context.getResources().getString(R.string.app_name) + "：一个应用正在下载" : appName;
    }

    /**
     * Deletes a file only if its name is a millisecond timestamp followed by ".apk" and that time
     * is more than a week old. Names that don't parse as a number end in the caught exception and
     * are left alone. For example, "1000.apk" parses to 1000, far older than a week, so it is
     * removed.
     */
    private void deleteOldFile(String name) {
        if(name.endsWith(".apk")) {
            try {
                if(!TextUtils.isEmpty(name)) {
                    long time = Long.parseLong(name.replaceAll("\\.apk", ""));
                    if(System.currentTimeMillis() - time > DateUtils.WEEK_IN_MILLIS) {
                        File file = new File(getDownloadDir(context), name);
                        if(file.exists()) {
                            file.delete();
                            log.errorMessage("has delete a older file");
                        }
                    }
                }
            } catch (Exception e) {
                return;
            }

        }
    }

    /**
     * Checks in this order: an empty URL, a URL already downloading, and a missing SD card when
     * one is required. It then creates the download directory and rejects free space under 1 MB.
     * Each failure shows a toast and returns false.
     */
    private boolean checkPrerequisites() {
        boolean pass = false;
        if(TextUtils.isEmpty(url)) {
            showToast("\u4E0B\u8F7D\u94FE\u63A5\u65E0\u6548\uFF0C\u4E0B\u8F7D\u5931\u8D25\u2026\u2026");
        } else if(downloadingUrls.contains(url)) {
            showToast("\u8BE5\u5E94\u7528\u6B63\u5728\u4E0B\u8F7D\u2026\u2026");
        } else if(this.isSdCardRequired() && !FileStorage.isSdCardMounted()) {
            showToast("SD\u5361\u672A\u51C6\u5907\u597D\uFF0C\u8BF7\u63D2\u5165SD\u5361\u540E\u91CD\u8BD5");
        } else {
            File downloadDir = new File(getDownloadDir(context));
            if(!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            if(isStorageLow(context)) {
                showToast("\u78C1\u76D8\u7A7A\u95F4\u4E0D\u8DB3\uFF0C\u8BF7\u5220\u9664\u90E8\u5206\u6587\u4EF6\u540E\u91CD\u8BD5");
            } else {
                pass = true;
            }
        }

        return pass;
    }

    /**
     * Runs on the handler's thread after message 100. Any exception from installing is logged and
     * swallowed.
     */
    final void install() {
        try {
            if(!isSilent()) {
                notificationManager.cancel(notificationId);
            }

            File file = new File(getDownloadDir(context), fileName);
            installFile(file);
        } catch (Exception e) {
            log.error("install download apk file error", e);
        }

    }

    /**
     * DownloadTask calls this after every attempt, whether it succeeded or failed, and each name
     * in the download directory goes through deleteOldFile.
     */
    final void cleanOldFiles() {
        String downloadDir = getDownloadDir(context);
        File dirFile = new File(downloadDir);
        if (dirFile != null && dirFile.exists()) {
            String[] files = dirFile.list();

            for(int i = 0; i < files.length; ++i) {
                deleteOldFile(files[i]);
            }
        }

    }

    protected String getStartMessage() {
        return "正准备下载应用……";
    }

    protected void installFile(File file) {
        if(file != null && file.exists()) {
            installApk(file);
        }

    }

    protected void showToast(String msg) {
        if(!isSilent()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    }

    protected boolean isStorageLow(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        // Free bytes are available blocks times block size, compared with 1 MB. For example, 200
        // blocks of 4096 bytes is 819,200 bytes, so storage counts as low.
        return stat.getAvailableBlocks() * blockSize < 1048576L;
    }

    protected String getFileName() {
        return "android_" + notificationId + ".apk";
    }

    protected String getDownloadDir(Context context) {
        return FileStorage.getExternalDir() + File.separator + "elvevik" + File.separator + "apk";
    }

    /**
     * When true, no notification or toast is shown, and notificationManager and notification stay
     * null.
     */
    protected boolean isSilent() {
        return false;
    }

    protected boolean isSdCardRequired() {
        return true;
    }

    /**
     * The toast is shown after the thread starts, so it may appear while the download is already
     * running. If isDownloaded returns true, nothing is downloaded and only a log line is written.
     */
    public void start() {
        if(this.checkPrerequisites()) {
            if(this.isDownloaded()) {
                log.errorMessage("file[" + url + "] has download");
            } else {
                downloadingUrls.add(url);
                Thread downloadThread = new Thread(new DownloadTask(this));
                downloadThread.start();
                showToast(getStartMessage());
            }
        }

    }

    /**
     * By default nothing counts as downloaded, so start() always downloads unless a subclass
     * overrides this.
     */
    protected boolean isDownloaded() {
        return false;
    }

}
