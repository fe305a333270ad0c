/*
 * Covers apk downloads through the settings screen and ApkDownloadHelper. A completed download is
 * saved under external storage and handed to the package installer, a repeated or storage-less
 * request only toasts, and a failed download leaves no file and can be started again. The @Before
 * hook registers free space for external storage and sets the directory where the apk must land.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.elvevik.fenvolin.util.ApkDownloadHelper;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.gou.feedback.ConversationActivity;
import com.elvevik.standin.FileHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTestCase {

    private File apkDir;

    @Before
    public void freeSpace() {
        // Registers 10000 total, free and available blocks for the external directory, so
        // free-space checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        apkDir = new File(Environment.getExternalStorageDirectory(), "elvevik/apk");
    }

    @Test
    public void downloadFetchesTheConfigsApkAndOpensTheInstaller() throws Exception {
        // Sets directly the URL that LaunchTest sees the config store.
        FileStorage.setDownloadUrl(app, server.url() + "/files/friends.apk");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.download).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The installer start is looked for on the application's shadow, not the
                // activity's.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path of the intent's data URI is the saved file.
        File apk = new File(install.getData().getPath());
        assertEquals(apkDir, apk.getParentFile());
        // The saved size must equal that of the server's file, found through the standin.dir
        // property.
        assertEquals(new File(System.getProperty("standin.dir"), "files/friends.apk").length(), apk.length());

        setting.findViewById(R.id.feedback).performClick();
        assertEquals(ConversationActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void duplicateDownloadAndMissingCardToast() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String url = server.url() + "/files/friends.apk";
        ApkDownloadHelper.startDownload(setting, url, "");
        // The second call with the same URL comes while the first is still running, so it only
        // toasts.
        ApkDownloadHelper.startDownload(setting, url, "");
        assertEquals("该应用正在下载……", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A different URL is used so the duplicate check cannot answer before the storage check
        // does.
        ApkDownloadHelper.startDownload(setting, server.url() + "/files/other.apk", "");
        assertEquals("SD卡未准备好，请插入SD卡后重试", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After remounting, the test waits for the first download to reach the installer so it
        // cannot carry into the next test.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void failedDownloadToastsLeavesNoFileAndCanBeTriedAgain() throws Exception {
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Nothing listens on this port, so the download fails.
        ApkDownloadHelper.startDownload(setting, "http://127.0.0.1:1/friends.apk", "");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Either no apk directory or an empty one: a failed download keeps no partial file.
        assertTrue(!apkDir.exists() || apkDir.list().length == 0);
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);

        // A link that answers 404 is free again once that answer came, and a new tap fetches it again.
        final String missing = server.url() + "/files/missing.apk?again";
        // While this first request runs, each repeated call below only toasts. Once the 404 has
        // come back, the next call starts a new download and shows the preparing toast, which ends
        // the wait.
        ApkDownloadHelper.startDownload(setting, missing, "");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ApkDownloadHelper.startDownload(setting, missing, "");
                return "正准备下载应用……".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // FileHandler counts requests per path and query. Two means the retry actually
                // reached the server.
                return FileHandler.requests("/files/missing.apk?again") == 2;
            }
        });
    }
}
