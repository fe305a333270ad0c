/*
 * Traces the splash start. The splash stores a guid, six categories and the download URL from the
 * server's config, and only after three seconds of looper time does it open main with the
 * push-left transitions and finish. The test then blanks the URL and runs more looper time and
 * background work to show that no second config answer writes it back.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.elvevik.fenvolin.request.CategoryRequest;
import com.elvevik.fenvolin.util.FileStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTestCase {

    @Test
    public void splashFetchesConfigAndCategoriesThenOpensMainAfterThreeSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both the guid and all six categories must have arrived before the checks below.
                return !TextUtils.isEmpty(FileStorage.getGuid(app)) && CategoryRequest.loadCachedCategories(app).size() == 6;
            }
        });
        assertEquals(server.url() + "/files/friends.apk", FileStorage.getDownloadUrl(app));
        ShadowActivity shadow = shadowOf(splash);
        // Before the delay has passed, nothing has been started.
        assertTrue(shadow.peekNextStartedActivity() == null);

        // Advancing the looper clock by three seconds runs the delayed start of main.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.kd_push_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.kd_push_left_out, shadow.getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());

        // With its guid stored, the app asks for the config no more.
        FileStorage.setDownloadUrl(app, "");
        // The looper time covers delayed work. finishLoads then lets the pools drain, and the last
        // idle runs the callbacks they posted.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        finishLoads();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", FileStorage.getDownloadUrl(app));
    }
}
