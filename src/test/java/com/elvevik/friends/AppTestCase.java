/*
 * Base for the app's Robolectric tests. Before each test it starts a new StandInServer, points
 * ApiConfig.baseUrl and the standin.server system property at it, mounts external storage and
 * grants the location and phone-state permissions. Subclasses build screens with startMain, reach
 * the feed through feedOf and store a guid with givenGuid. They wait on background work with
 * waitUntil, which runs the main looper between polls, and finishLoads drains both thread pools
 * after each test.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elvevik.fenvolin.config.ApiConfig;
import com.elvevik.fenvolin.image.ImageLoadTask;
import com.elvevik.fenvolin.image.ImageDownloadCallable;
import com.elvevik.fenvolin.image.ThreadPoolManager;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.friends.feed.FeedAdapter;
import com.elvevik.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the app's tests: the manifest's application, external storage mounted, and the API and
 * SDK settings pointed at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // baseUrl is static and survives between tests, so it must be set again each time.
        // MainFeedTest overwrites it with unreachable bases.
        ApiConfig.baseUrl = server.apiUrl();
        System.setProperty("standin.server", server.url());
        // The crash log, apk downloads and other file writes go to external storage, which must
        // report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any screen is built, so location and phone-state
        // reads succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Lets the requests and image loads that the test started finish, so that none of them posts
     * to the main looper of the next test.
     */
    @After
    public void finishLoads() throws Exception {
        final ThreadPoolExecutor network = networkPool();
        // getExecutorFor chooses a pool by task. A null task selects the second pool that is
        // drained here.
        final ThreadPoolExecutor decode = ThreadPoolManager.getInstance().getExecutorFor(null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The active count alone misses tasks that are queued but not yet started, so both
                // queues must be empty too.
                return network.getActiveCount() == 0 && network.getQueue().isEmpty()
                        && decode.getActiveCount() == 0 && decode.getQueue().isEmpty();
            }
        });
    }

    /** The pool that runs image loads (ImageLoadTask is of type 1). */
    protected ThreadPoolExecutor networkPool() {
        // The ImageLoadTask is built only to ask which pool a task of its type maps to. It is not
        // submitted here.
        return ThreadPoolManager.getInstance().getExecutorFor(new ImageLoadTask(app, "constants", "", null,
                new ImageDownloadCallable(app, "")));
    }

    /** The device already has its guid, as after the first run. */
    protected void givenGuid() {
        FileStorage.saveGuid(app, "guid-of-this-device");
    }

    /** The feed adapter of a main screen. */
    protected static FeedAdapter feedOf(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Because the list has header views, ListView wraps the FeedAdapter in a
        // HeaderViewListAdapter. The casts unwrap it.
        return (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Starts a main screen and waits until its list shows at least count items. */
    protected MainActivity startMain(final int count) throws Exception {
        // setup() runs create, start, resume and makes the activity visible, so the first feed
        // load begins here.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The check is at least count, not equal, because a page may bring more items than
                // asked for.
                return feedOf(activity).getCount() >= count;
            }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs what background threads posted, so the condition sees their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that becomes true on the
            // last poll still passes.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to finish and post.
            Thread.sleep(20);
        }
    }
}
