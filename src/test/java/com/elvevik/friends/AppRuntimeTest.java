/*
 * Runs app-wide behaviour end to end against the StandInServer. It covers a back press on main
 * that closes every open screen, crash logging through the default uncaught exception handler, a
 * simulated location reaching the common request parameters, an address book upload, analytics log
 * lines and a category request with a changed version. Background requests post their results to
 * the main looper, so each test waits with AppTestCase.waitUntil, which idles that looper between
 * polls, before it asserts.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elvevik.fenvolin.application.CrashHandler;
import com.elvevik.fenvolin.http.NetUtils;
import com.elvevik.fenvolin.request.AddressBookUploadRequest;
import com.elvevik.fenvolin.request.CategoryRequest;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.fenvolin.util.LocationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppRuntimeTest extends AppTestCase {

    @Test
    public void backOnTheMainScreenFinishesEveryOpenScreen() throws Exception {
        // A stored guid lets the main screen go straight to its feed, so startMain can wait for
        // ten items.
        givenGuid();
        MainActivity main = startMain(10);
        // A second screen is opened on top, so the back press on main has another open screen to
        // finish.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Only the key-down event is sent, so the finishing must come from onKeyDown.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // waitUntil keeps idling the main looper, so the check also passes if the finish is posted
        // there rather than done inline.
        waitUntil(finished(main));
        // The settings screen never received the key itself, yet it must be finishing too.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // The cast only succeeds if the application installed a CrashHandler as the default
        // handler at start-up.
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        // saveCrashLog is called directly instead of throwing uncaught, so the test thread keeps
        // running, and it must report success.
        assertTrue(handler.saveCrashLog(new IllegalStateException("boom")));
        // The path is relative to external storage, which AppTestCase mounts before each test.
        File log = new File(Environment.getExternalStorageDirectory(), "friends/log/crash.log");
        // The whole log is read as UTF-8. It must start with the bracketed header and hold the
        // exception's class name and message.
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.startsWith("[---"));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void locationWhileResumedGoesIntoTheCommonParameters() throws Exception {
        // LocationHelper keeps its LocationManager in a static field that outlives a test.
        // Clearing it by reflection makes the helper fetch the manager of this test's application,
        // whose shadow receives the simulated location below.
        Field cached = LocationHelper.class.getDeclaredField("locationManager");
        cached.setAccessible(true);
        cached.set(null, null);
        givenGuid();
        // setup() inside startMain also resumes the activity, so the location below arrives while
        // main is resumed.
        startMain(10);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(10.75);
        location.setLatitude(59.91);
        location.setTime(System.currentTimeMillis());
        // The shadow manager hands the location to the registered listeners. Idling the main
        // looper afterwards runs any callbacks they posted there before the parameters are read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The parameters compare as strings, so they must equal the decimal text of the simulated
        // longitude and latitude.
        Map params = NetUtils.getCommonParams(app);
        assertEquals("10.75", params.get("lng"));
        assertEquals("59.91", params.get("lat"));
    }

    @Test
    public void addressBookUploadReachesTheServer() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The contacts travel as one JSON array string under a single parameter.
        params.put("contacts", "[{\"name\":\"小王\",\"phone\":\"13800000000\"}]");
        // The count taken before the upload is also the index where this upload lands in the
        // server's list.
        final int before = server.addressBooks.size();
        new AddressBookUploadRequest(app, params).execute();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.addressBooks.size() > before;
            }
        });
        // The stored upload's contacts field must still carry the phone number from the
        // parameters.
        assertTrue(server.addressBooks.get(before).getString("contacts").contains("13800000000"));
    }

    @Test
    public void analyticsGetTheSessionsAndClicks() throws Exception {
        givenGuid();
        MainActivity main = startMain(10);
        main.findViewById(R.id.publish).performClick();
        // The intent recorded from the publish click is used to build and set up a
        // SettingActivity, so a second screen runs through its lifecycle and logs.
        Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Analytics calls are checked through Robolectric's captured log for the FlurryAgent tag.
        // The joined text is also the failure message.
        String logged = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(logged, logged.contains("session start MainActivity"));
        assertTrue(logged, logged.contains("event publish_click"));
    }

    @Test
    public void requestTheServerCannotDecryptIsSentAgainInPlain() throws Exception {
        // The anonymous subclass changes only getVersion. The request must still end with the
        // categories stored.
        new CategoryRequest(app, new HashMap()) {
            @Override
            protected String getVersion() {
                return "0.9";
            }
        }.execute();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The request writes this preference. It stays empty until the answer has been
                // handled.
                return !TextUtils.isEmpty(FileStorage.getPref(app, "category"));
            }
        });
        // Six is the category count that LaunchTest also expects from the server.
        assertEquals(6, CategoryRequest.loadCachedCategories(app).size());
    }

    /**
     * The returned condition reads isFinishing again on every poll of waitUntil.
     */
    private static Callable<Boolean> finished(final BaseActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
