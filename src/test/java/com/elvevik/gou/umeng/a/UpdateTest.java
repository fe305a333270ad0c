/*
 * Runs the update flow from the main screen's start through the dialog, the download, its
 * notification and the installer. The download service is created by hand and registered as the
 * binder for every bind, so downloads run inside the test. Before each test, the server's update
 * record is saved and listeners are installed that write their code into status; restore puts all
 * of this back. startMain waits for that code. serveApk switches the package URL to a local HTTP
 * server when a test needs to shape the download. release frees any handler that is still waiting
 * when the test ends.
 */
package com.elvevik.gou.umeng.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvevik.friends.AppTestCase;
import com.elvevik.friends.MainActivity;
import com.elvevik.friends.R;
import com.elvevik.gou.umeng.common.net.DownloadSession;
import com.elvevik.gou.umeng.common.net.DownloadingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UpdateTest extends AppTestCase {

    /**
     * The single service instance; clickPlay delivers start commands to it directly.
     */
    private ServiceController<DownloadingService> service;
    private JSONObject update;
    private byte[] apk;
    private HttpServer apkServer;
    /**
     * Holds back the second half of the pausing test's download; restore also counts it down so
     * that no handler thread stays blocked after a test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * A one-element array, so the anonymous listeners can write to it; -1 means no result yet.
     */
    private final int[] status = {-1};

    @Before
    public void bindDownloadService() throws Exception {
        // Only onCreate has run; the binder from onBind(null) is what any bindService for
        // DownloadingService now receives.
        service = Robolectric.buildService(DownloadingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadingService.class),
                service.get().onBind(null));
        // Kept so restore can put it back, since tests replace "update" in the shared server data.
        update = server.data.getJSONObject("update");
        apk = Files.readAllBytes(new File(System.getProperty("standin.dir"), "files/friends.apk").toPath());
        // Every check ends in a result code; the tests expect 0 when a newer version is offered
        // and 1 when none is.
        UpdateAgent.resultListener = new ResultListener() {
            public void onResult(int code, UpdateInfo info) {
                status[0] = code;
            }
        };
    }

    @After
    public void restore() throws Exception {
        server.data.put("update", update);
        UpdateAgent.resultListener = null;
        UpdateAgent.clickListener = null;
        release.countDown();
        if (apkServer != null) {
            // stop(0) closes the server at once, without waiting for running exchanges.
            apkServer.stop(0);
        }
    }

    @Test
    public void startShowsTheNewerVersionAndUpdateDownloadsAndInstallsIt() throws Exception {
        Dialog dialog = startMain();
        String content = ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
        // The dialog text must carry both the version and the server's log.
        assertTrue(content, content.contains("1.5.0") && content.contains(update.getString("log")));
        // The wifi warning shows because nothing has been downloaded yet.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.umeng_update_wifi_indicator).getVisibility());

        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        Intent install = waitForInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // No notification is left once the download has finished.
        assertEquals(0, shadowOf(notifications()).size());

        // The next start finds the package downloaded and offers to install it.
        dialog = startMain();
        // The file now matches, so the warning is hidden and OK installs the file instead of
        // downloading it.
        assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_wifi_indicator).getVisibility());
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The install points at the same file, so nothing was downloaded a second time.
        assertEquals(file.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void ignoredVersionGetsNoDialogAtTheNextStart() throws Exception {
        startMain().findViewById(R.id.umeng_update_id_ignore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5.0", UpdateUtils.getIgnoredVersion(app));
        // Null here because the ignored version gets no dialog, while the check still reports 0
        // below.
        assertNull(startMain());
        assertEquals(0, status[0]);
    }

    @Test
    public void cancelReportsSixAndDownloadsNothing() throws Exception {
        UpdateAgent.clickListener = new ClickListener() {
            public void onClick(int code) {
                status[0] = code;
            }
        };
        // Cancel must report click code 6 and start no download.
        startMain().findViewById(R.id.umeng_update_id_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, status[0]);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void currentVersionShowsNoDialog() throws Exception {
        // A copy of the record with version_code 14, for which no newer version is offered, so
        // there is no dialog and the result is 1.
        server.data.put("update", new JSONObject(update.toString()).put("version_code", 14));
        assertNull(startMain());
        assertEquals(1, status[0]);
    }

    @Test
    public void notificationPausesAndContinuesTheDownload() throws Exception {
        final CountDownLatch sent = new CountDownLatch(1);
        serveApk(new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Sends half, waits until released, then sends the rest.
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk, 0, apk.length / 2);
                exchange.getResponseBody().flush();
                try {
                    // If interrupted, it goes on to send the rest.
                    release.await();
                } catch (InterruptedException e) {
                }
                exchange.getResponseBody().write(apk, apk.length / 2, apk.length - apk.length / 2);
                exchange.close();
                sent.countDown();
            }
        });
        startMain().findViewById(R.id.umeng_update_id_ok).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The notification appears once the download is running.
                return shadowOf(notifications()).size() == 1;
            }
        });

        // clickPlay returns the label from before the tap: pause while bytes are arriving, so this
        // tap pauses; after the rest has been sent the label is continue, showing the download
        // stayed paused, and that tap resumes it.
        assertEquals("暂停", clickPlay());
        release.countDown();
        // Waits at most ten seconds; the result is not checked.
        sent.await(10, TimeUnit.SECONDS);
        assertEquals("继续", clickPlay());
        Intent install = waitForInstaller();
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void failedDownloadReportsItsResultAndLeavesNoFile() throws Exception {
        String url = serveApk(new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The connection ends after half of the promised bytes.
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk, 0, apk.length / 2);
                exchange.getResponseBody().flush();
                exchange.close();
            }
        });
        startMain().findViewById(R.id.umeng_update_id_ok).performClick();
        // A failed download starts no installer, so the unbinding of the service connection is
        // taken as its end.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(app).getUnboundServiceConnections().isEmpty();
            }
        });
        // The half-written file must have been removed.
        assertFalse(DownloadSession.fileFor(app, url).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Starts the main screen and returns the update dialog it showed, or null once the check is done. */
    private Dialog startMain() throws Exception {
        // The reset makes waitUntil wait for this start's result, not an earlier one.
        status[0] = -1;
        // Comparing with the earlier latest dialog tells a new dialog apart from one left over
        // from a previous start.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return status[0] != -1;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before ? dialog : null;
    }

    /** Serves the APK through the handler and points the server's update data at it. */
    private String serveApk(HttpHandler handler) throws Exception {
        // Port 0 takes a free port.
        apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/", handler);
        // A thread pool, so a handler blocked on release does not hold up other requests.
        apkServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        apkServer.start();
        String url = "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/friends.apk";
        // A copy of the original record with only the url changed.
        server.data.put("update", new JSONObject(update.toString()).put("url", url));
        return url;
    }

    private Intent waitForInstaller() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so the getNextStartedActivity below returns it.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private View notificationView() {
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // Applies the RemoteViews to a fresh tree on each call, so each read sees the current
        // notification, and clicks fire its pending intents.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String playLabel() {
        return ((TextView) notificationView().findViewById(R.id.umeng_common_play)).getText().toString();
    }

    /** Taps the play button and hands the intent it sends to the download service. */
    private String clickPlay() {
        String label = playLabel();
        // Clearing first makes getNextStartedService return the intent that this tap sends.
        shadowOf(app).clearStartedServices();
        notificationView().findViewById(R.id.umeng_common_play).performClick();
        // Hands the intent to the same service instance, as startId 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return label;
    }
}
