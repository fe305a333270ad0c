/*
 * Checks ImageLoader end to end under Robolectric against a local server whose FileHandler counts
 * requests and can hold responses on a latch. Each image file has its own colour, so a test tells
 * which image a view shows by the pixel at 0,0. waitUntil polls the view, the cache or the pool
 * until a condition holds. The tests cover the default-then-image sequence, one download shared by
 * concurrent displays, the level-2 size cap, the full network queue, listener errors and
 * superseded loads.
 */
package com.elvevik.fenvolin.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elvevik.fenvolin.request.CategoryItem;
import com.elvevik.fenvolin.view.CategoryItemView;
import com.elvevik.friends.AppTestCase;
import com.elvevik.friends.R;
import com.elvevik.standin.FileHandler;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * NATIVE graphics mode makes Robolectric decode real pixels, which the colour checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTestCase {
	private static final int GREY = 0xffbdbdbd; // picwall_default

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * A waitUntil condition that is true once the view's first pixel has the given ARGB colour.
	 */
	private static Callable<Boolean> shows(final ImageView view, final int colour) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return bitmap(view).getPixel(0, 0) == colour;
			}
		};
	}

	/**
	 * Checks only the internal level of the cache, keyed by the md5 of the url just as the loader
	 * keys it.
	 */
	private static Callable<Boolean> cached(final String cacheName, final String url) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ImageCacheManager.getCache(cacheName).getFromInternal(ImageUtils.md5(url)) != null;
			}
		};
	}

	private ImageView display(String cacheName, String url) {
		ImageView view = new ImageView(app);
		ImageLoader.display(cacheName, url, view, R.drawable.picwall_default);
		return view;
	}

	/** The level-2 (external) file of url in cacheName. */
	private static File level2(String cacheName, String url) {
		return new File(ImageCache.getExternalCacheDir(), cacheName + "/" + ImageUtils.md5(url));
	}

	@Test
	public void categoryCellShowsDefaultThenServerImage() throws Exception {
		CategoryItem item = new CategoryItem();
		item.imageUrl = server.url() + "/files/cat3.png?cell";
		ImageView icon = (ImageView) new CategoryItemView(app, item).findViewById(R.id.categoryicon);
		// The default must already be showing synchronously, before any load finishes.
		assertEquals(GREY, bitmap(icon).getPixel(0, 0));
		waitUntil(shows(icon, 0xfffb8c00));
		assertEquals(64, bitmap(icon).getWidth());
	}

	@Test
	public void oneDownloadServesConcurrentAndLaterDisplays() throws Exception {
		final String url = server.url() + "/files/item2.png?shared";
		final ThreadPoolExecutor network = networkPool();
		// With the latch set, the server keeps the first request open until the finally block
		// counts it down.
		FileHandler.hold = new CountDownLatch(1);
		ImageView first;
		ImageView second;
		try {
			// The first download is held at the server until the second task has run and joined it.
			first = display("babydetail", url);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return FileHandler.requests("/files/item2.png?shared") == 1;
				}
			});
			// The second display counts as joined once one more pool task has completed while the
			// server still holds the first request.
			final long completed = network.getCompletedTaskCount();
			second = display("babydetail", url);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return network.getCompletedTaskCount() > completed;
				}
			});
		} finally {
			// Released in finally so that a failed wait cannot leave server threads blocked for
			// later tests; the static hold is reset to null for the same reason.
			FileHandler.hold.countDown();
			FileHandler.hold = null;
		}
		waitUntil(shows(first, 0xff1e88e5));
		waitUntil(shows(second, 0xff1e88e5));
		waitUntil(cached("babydetail", url));
		// A third display after caching must be served without a new request.
		waitUntil(shows(display("babydetail", url), 0xff1e88e5));
		// Exactly one request shows that the second and third displays never reached the network.
		assertEquals(1, FileHandler.requests("/files/item2.png?shared"));
	}

	@Test
	public void loadedImageLandsInLevel2ExceptWhereLevel2IsOff() throws Exception {
		// babydetail's level 2 has size 0; constants' has 10 MB.
		String url = server.url() + "/files/item3.png?level2";
		waitUntil(shows(display("babydetail", url), 0xfff4511e));
		waitUntil(shows(display("constants", url), 0xfff4511e));
		finishLoads();
		assertFalse(level2("babydetail", url).exists());
		assertTrue(level2("constants", url).isFile());
		assertNotNull(ImageCacheManager.getCache("constants").getFromExternal(ImageUtils.md5(url)));
	}

	@Test
	public void fullNetworkQueueDropsTheOldestOfTheLowestPriorityAndTellsItsListener() throws Exception {
		final ThreadPoolExecutor network = networkPool();
		final String url = server.url() + "/files/item1.png?flood";
		final List<String> loaded = new Vector<String>();
		final List<String> failed = new Vector<String>();
		ImageListener listener = new ImageListenerAdapter() {
			public void onLoaded(String key, Bitmap bitmap) {
			}

			public void onLoaded(String key, Bitmap bitmap, boolean fromCache) {
				loaded.add(key);
			}

			@Override
			public void onError(String key) {
				failed.add(key);
			}
		};
		FileHandler.hold = new CountDownLatch(1);
		try {
			// Four loads hold the four threads at the server; 50 more fill the queue, and one more.
			for (int i = 0; i < 4; i++) {
				ImageLoader.preloadImage(app, url + i, "babydetail", listener, 0, null);
			}
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// With the four held loads running and nothing queued, every later task goes
					// into the queue.
					return network.getActiveCount() == 4 && network.getQueue().isEmpty();
				}
			});
			// Queued before the flood with priority 5, so it must survive the overflow and load
			// once the hold is released.
			ImageLoader.preloadImage(app, url + "urgent", "babydetail", listener, 5, null);
			for (int i = 4; i < 54; i++) {
				ImageLoader.preloadImage(app, url + i, "babydetail", listener, 0, null);
			}
			// The urgent task plus tasks 4 to 53 make 51 insertions, one more than the queue
			// holds. The first priority-0 task queued, url + 4, is the oldest of the lowest
			// priority and is evicted. The check runs before the hold is released and without
			// waiting, so the drop has been reported by the time the overflowing call returns.
			assertEquals(Arrays.asList(url + 4), failed);
		} finally {
			FileHandler.hold.countDown();
			FileHandler.hold = null;
		}
		// The urgent load still arrives after the release, so the eviction took a lower-priority
		// task and not this one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.contains(url + "urgent");
			}
		});
	}

	@Test
	public void outOfMemoryInAListenerIsCaught() {
		// Runs the delivery directly on the test thread; the test passes if run() returns without
		// the OutOfMemoryError escaping.
		new BitmapDeliveryRunnable(new ImageListenerAdapter() {
			public void onLoaded(String key, Bitmap bitmap) {
			}

			public void onLoaded(String key, Bitmap bitmap, boolean fromCache) {
				throw new OutOfMemoryError();
			}
		}, "url", null, false).run();
	}

	@Test
	public void failedOrSupersededLoadLeavesDefault() throws Exception {
		String good = server.url() + "/files/item4.png?rebound";
		ImageView view = display("babydetail", good);
		// Rebinding the same view to a missing file makes the first load's result stale through
		// the tag check.
		ImageLoader.display("babydetail", server.url() + "/files/missing.png?rebound", view, R.drawable.picwall_default);
		waitUntil(cached("babydetail", good));
		// The sleep and the idle give any late delivery for either url the chance to reach the
		// view before the colour check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, FileHandler.requests("/files/missing.png?rebound"));
		// Still grey: the good image was cached but dropped by the tag check, and the failed load
		// left the default in place.
		assertEquals(GREY, bitmap(view).getPixel(0, 0));
	}
}
