/*
 * update stores the context and a new UpdateHandler in static fields, then either posts result 2
 * at once or runs UpdateRequestTask on a new thread. sendResult posts to the handler from the
 * latest update call, so it relies on update having run first. showDialog picks
 * InstallClickListener when the file from DownloadSession.fileFor already matches info.md5, and
 * DownloadClickListener otherwise. An IO failure in md5 gives null, which never matches.
 * startDownload opens the installer only when status 1 comes back.
 */
package com.elvevik.gou.umeng.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;

import com.elvevik.gou.umeng.common.DeviceInfo;
import com.elvevik.gou.umeng.common.ResourceHelper;
import com.elvevik.gou.umeng.common.net.DownloadSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the update SDK's agent: checks for a newer version on UpdateRequestTask's thread,
 * hands the result to UpdateHandler on the main thread, shows the update dialog and starts the
 * download, whose finished package goes to the installer.
 */
public class UpdateAgent {
    /** The context the running check started from; UpdateHandler shows the dialog on it. */
    static Context pendingContext;
    static ResultListener resultListener;
    static ClickListener clickListener;
    private static UpdateHandler handler;

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        UpdateUtils.setWifiOnly(wifiOnly);
    }

    /** Must be called on the main thread. Without wifi while wifi-only is on, reports 2 at once. */
    public static void update(Context context) {
        handler = new UpdateHandler();
        pendingContext = context;
        if (UpdateUtils.isWifiOnly() && !DeviceInfo.isWifiConnected(context)) {
            sendResult(2, null);
            return;
        }
        new Thread(new UpdateRequestTask(context.getApplicationContext())).start();
    }

    static void sendResult(int code, UpdateInfo info) {
        handler.sendMessage(handler.obtainMessage(code, info));
    }

    /**
     * No dialog for the ignored version, nor without a context (a second result after the first
     * cleared pendingContext). When the package of this version is already downloaded the dialog
     * installs it, without the wifi warning; otherwise it downloads.
     */
    static void showDialog(Context context, UpdateInfo info) {
        if (context == null || info.version.equals(UpdateUtils.getIgnoredVersion(context))) {
            return;
        }
        File file = DownloadSession.fileFor(context, info.path);
        boolean downloaded = file.isFile() && info.md5.equalsIgnoreCase(md5(file));
        ClickListener listener = downloaded ? new InstallClickListener(file, context, info)
                : new DownloadClickListener(context, info);
        String content = context.getString(ResourceHelper.getInstance(context).string("umeng_update_content_format"),
                info.version, Formatter.formatFileSize(context, info.size), info.updateLog);
        new UpdateController().showUpdateDialog(context, content, downloaded, listener).show();
    }

    /** The delta package when enabled and offered, else the full one; the finished file is installed. */
    static void startDownload(Context context, UpdateInfo info) {
        final Context app = context.getApplicationContext();
        String name = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        UpdateController controller = new UpdateController();
        controller.init(app, name, info.path, info.md5, info.patchUrl, new UpdateCallback() {
            public void onStart() {
            }

            public void onStatus(int percent) {
            }

            public void onResult(int status, String installFilePath) {
                if (status == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(installFilePath)), "application/vnd.android.package-archive");
                    app.startActivity(intent);
                }
            }
        });
        if (UpdateUtils.isDeltaEnabled() && info.patchUrl != null) {
            controller.requestDeltaUpdate();
        } else {
            controller.requestNormalUpdate();
        }
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            in.close();
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
